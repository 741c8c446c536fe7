/*
 * Builds SQL CREATE TABLE text by appending fragments, in call order, to one StringBuilder, which
 * getStatement returns as a String. Callers clear it, open the table, add each column with comma()
 * between definitions, close it with createTableEnd, then read the statement; no separator is
 * inserted automatically.
 */
package database;

//=============================================================================================
public class SQLStatementHelper
{
    //=============================================================================================
    // SQL
    private final StringBuilder sbStatement;

    //=============================================================================================
    // Constructor
    public SQLStatementHelper()
    {
        this.sbStatement = new StringBuilder();
    }

    //=============================================================================================
    // Methods - add-query (based on SQL commandlist)

    /*
     * CREATE TABLE _TABLENAME_ (
     * 	_COLUMN_ INTEGER PRIMARY KEY AUTOINCREMENT, (PAGE_PRIMARY_KEY)
     * 		... [ColumnName] [DataType] [Nullable] [PrimaryKey] [Unique],
     *
     *  _FOREIGNKEY_TABLENAME_KEY_ID_ INTEGER NOT NULL, (PAGE_FOREIGN_KEY)
     *
     * 	FOREIGN KEY(_COLUMN_) REFERENCES _FOREIGNKEY_TABLENAME_(_KEY_ID_) ON DELETE CASCADE, (PAGE_CASCADE)
     * );
     */
    public SQLStatementHelper createTable(String sString)
    {
        this.sbStatement.append("CREATE TABLE ").append(sString).append(" (");
        return this;
    }
    public SQLStatementHelper createTableIfNotExists(String sString)
    {
        this.sbStatement.append("CREATE TABLE IF NOT EXISTS ").append(sString).append(" (");
        return this;
    }
    /**
     * Joins name and type with one space. For example, createTable("T"), createColumn("A","TEXT"),
     * comma(), createColumn("B","INTEGER") and createTableEnd give "CREATE TABLE T (A TEXT,B
     * INTEGER);".
     */
    public SQLStatementHelper createColumn(String sColumn, String sValue)
    {
        this.sbStatement.append(sColumn).append(" ").append(sValue);
        return this;
    }
    public SQLStatementHelper createTableEnd()
    {
        this.sbStatement.append(");");
        return this;
    }




    public SQLStatementHelper comma(String sString)
    {
        this.sbStatement.append(",").append(sString);
        return this;
    }
    public SQLStatementHelper comma(StringBuilder sbString)
    {
        this.sbStatement.append(",").append(sbString);
        return this;
    }
    public SQLStatementHelper comma()
    {
        this.sbStatement.append(",");
        return this;
    }




    //-------------------------------------------------------------
    // Get Command to execute
    public String getStatement()
    {
        return this.sbStatement.toString();
    }


    //-------------------------------------------------------------
    // Put "" around a string
    public static String qString(String sString)
    {
        // Wraps the name in double quotes, the SQL quoting for identifiers, as clearTables does
        // for table names.
        return "\""+sString+"\"";
    }


    //-------------------------------------------------------------
    // clear statement
    public SQLStatementHelper clearStatement()
    {
        // Empties the buffer but keeps the same builder, so the returned reference is this
        // instance, ready for the next statement.
        this.sbStatement.delete(0, this.sbStatement.length());
        return this;
    }
}
