/*
 * Receives the numeric id of a control that was tapped.
 */
package viewer;

public interface IOnItemClickListener 
{
	public void onClick(int iId);
}
