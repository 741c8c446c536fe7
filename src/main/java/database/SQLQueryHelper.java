package database;

//=============================================================================================
public final class SQLQueryHelper
{
    //=============================================================================================
    // Queries
    //example: 		sSQL = SELECT * FROM _TABLE_ ORDER BY A ASC, B ASC, C DESC;

    //=============================================================================================
    // SQL
    private final StringBuilder sbQuery;

    //=============================================================================================
    // Constructor
    public SQLQueryHelper()
    {
        // Reused across queries, and only clearQuery empties it.
        this.sbQuery = new StringBuilder();
    }

    //=============================================================================================
    // Methods - add-query (based on SQL commandlist)

		/* Info on the commands
		 * SELECT 		Tell SQLite what to show in the result
		 * FROM 		Tell SQLite what table to look in, or where else to get data from
		 * WHERE 		Filter out rows
		 * GROUP BY 	Specify how you want SQLite to divide up the rows into subgroups
		 * HAVING 		Allow you to apply filters to the subgroups
		 * ORDER BY 	Sort the result set in some arbitrary way
		 */

    public SQLQueryHelper select(String sString)
    {
        // Each method appends its keyword in call order with no checks, so calls must follow SQL
        // clause order. Text goes in literally, and values belong in bind arguments ("?").
        this.sbQuery.append("SELECT ").append(sString);
        return this;
    }
    public SQLQueryHelper select(StringBuilder sbString)
    {
        this.sbQuery.append("SELECT ").append(sbString);
        return this;
    }

    public SQLQueryHelper selectDistinct(String sString)
    {
        this.sbQuery.append("SELECT DISTINCT ").append(sString);
        return this;
    }
    public SQLQueryHelper selectDistinct(StringBuilder sbString)
    {
        this.sbQuery.append("SELECT DISTINCT ").append(sbString);
        return this;
    }


    public SQLQueryHelper from(String sString)
    {
        this.sbQuery.append(" FROM ").append(sString);
        return this;
    }
    public SQLQueryHelper from(StringBuilder sbString)
    {
        this.sbQuery.append(" FROM ").append(sbString);
        return this;
    }


    public SQLQueryHelper where(String sString)
    {
        this.sbQuery.append(" WHERE ").append(sString);
        return this;
    }
    public SQLQueryHelper where(StringBuilder sbString)
    {
        this.sbQuery.append(" WHERE ").append(sbString);
        return this;
    }


    public SQLQueryHelper groupBy(String sString)
    {
        this.sbQuery.append(" GROUP BY ").append(sString);
        return this;
    }
    public SQLQueryHelper groupBy(StringBuilder sbString)
    {
        this.sbQuery.append(" GROUP BY ").append(sbString);
        return this;
    }


    public SQLQueryHelper having(String sString)
    {
        this.sbQuery.append(" HAVING ").append(sString);
        return this;
    }
    public SQLQueryHelper having(StringBuilder sbString)
    {
        this.sbQuery.append(" HAVING ").append(sbString);
        return this;
    }


    public SQLQueryHelper orderBy(String sString)
    {
        this.sbQuery.append(" ORDER BY ").append(sString);
        return this;
    }
    public SQLQueryHelper orderBy(StringBuilder sbString)
    {
        this.sbQuery.append(" ORDER BY ").append(sbString);
        return this;
    }


    public SQLQueryHelper and(String sString)
    {
        this.sbQuery.append(" AND ").append(sString);
        return this;
    }
    public SQLQueryHelper and(StringBuilder sbString)
    {
        this.sbQuery.append(" AND ").append(sbString);
        return this;
    }


    public SQLQueryHelper comma(String sString)
    {
        // No space is added. For example, orderBy("A DESC").comma("B ASC") yields " ORDER BY A
        // DESC,B ASC".
        this.sbQuery.append(",").append(sString);
        return this;
    }
    public SQLQueryHelper comma(StringBuilder sbString)
    {
        this.sbQuery.append(",").append(sbString);
        return this;
    }
    public SQLQueryHelper comma()
    {
        this.sbQuery.append(",");
        return this;
    }


    public SQLQueryHelper as(String sString)
    {
        this.sbQuery.append(" AS ").append(sString);
        return this;
    }
    public SQLQueryHelper as(StringBuilder sbString)
    {
        this.sbQuery.append(" AS ").append(sbString);
        return this;
    }


    //-------------------------------------------------------------
    // Get Command to execute
    public String getQuery()
    {
        // For example, select("*").from("T").where("C=?") gives "SELECT * FROM T WHERE C=?", with
        // no trailing semicolon.
        return this.sbQuery.toString();
    }


    //-------------------------------------------------------------
    // Put "" around a string
    public static String qString(String sString)
    {
        // Double quotes make SQLite read the text as an identifier, and the text itself is not
        // changed.
        return "\""+sString+"\"";
    }


    //-------------------------------------------------------------
    // Clear Query
    public SQLQueryHelper clearQuery()
    {
        // Empties the builder but keeps its capacity, and returns this so a new query chains on.
        this.sbQuery.delete(0, this.sbQuery.length());
        return this;
    }
}
