/*
 * Abstracts a filterable, position-indexed list of manga that a list adapter reads from.
 */
package datalist;

import data.Manga;

public interface IMangaSource
{
    public void clearFilter();

    public void filter(final String pKeyword);

    public Manga getItem(final int pPosition);

    public int size();

}
