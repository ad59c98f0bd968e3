import com.re.common.ODBCAccess;
import com.re.common.ODBCDataSource;

import java.sql.ResultSet;

/**
 * Sets up pool 1, writes a few rows with a prepared statement, reads them back and drops its table.
 * Arguments: JDBC URL, user, password.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		ODBCDataSource.getInstance().createDataSource1(args[0], args[1], args.length > 2 ? args[2] : "");
		ODBCAccess db = new ODBCAccess();
		if (!db.Connect())
		{
			System.out.println("Cannot connect to " + args[0]);
			return;
		}
		db.InsertUpdate("CREATE TABLE example_fruit (id INT PRIMARY KEY, name VARCHAR(20), price DOUBLE)");
		String[] names = {"apple", "pear", "plum"};
		db.CreatePrepareStatement("INSERT INTO example_fruit VALUES (?, ?, ?)");
		for (int i = 0; i < names.length; i++)
		{
			db.SetField(1, i + 1);
			db.SetField(2, names[i]);
			db.SetField(3, 1.5 * (i + 1));
			db.InsertUpdate();
		}
		ResultSet rows = db.Select("SELECT id, name, price FROM example_fruit ORDER BY id");
		while (rows != null && rows.next())
			System.out.println(rows.getInt(1) + " " + rows.getString(2) + " " + rows.getDouble(3));
		db.InsertUpdate("DROP TABLE example_fruit");
		db.Disconnect();
	}
}
