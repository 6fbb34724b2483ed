/*
 * Stand-in for the client of an XSQL service (XSQL pages served over HTTP), which can't be had
 * here, and for the service behind it: it does the page's work itself, on the database whose
 * JDBC URL it is given. Only insert_<table>.xsql pages are served.
 */
package valcer.valrev.xml.XSQL;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XSQLDBCli
{
    private final String url;
    private String page;
    private final HashMap<String, String> params = new HashMap<String, String>();

    public XSQLDBCli(String url)
    {
        this.url = url;
    }

    public void setRequest(String page)
    {
        this.page = page;
    }

    public void put(String name, String value)
    {
        params.put(name, value);
    }

    /**
     * Inserts the rows of the rowset sent as "data" into the page's table, in one transaction.
     * @return an XML status with the number of rows inserted, or an XML error with the exception
     */
    public String process()
    {
        try (Connection conn = DriverManager.getConnection(url))
        {
            if (!page.matches("insert_\\w+\\.xsql"))
                throw new IllegalArgumentException("page not served: " + page);
            String table = page.substring("insert_".length(), page.length() - ".xsql".length());
            NodeList rows = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(params.get("data"))))
                .getElementsByTagName("row");
            conn.setAutoCommit(false);
            for (int i = 0; i < rows.getLength(); i++)
                insertRow(conn, table, rows.item(i).getChildNodes());
            conn.commit();
            return "<xsql-status action=\"xsql:insert-request\" rows=\"" + rows.getLength() + "\"/>";
        }
        catch (Exception e)
        {
            String text = e.toString().replace("&", "&amp;").replace("<", "&lt;");
            return "<xsql-error action=\"xsql:insert-request\"><message>" + text + "</message></xsql-error>";
        }
    }

    private static void insertRow(Connection conn, String table, NodeList cells) throws Exception
    {
        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < cells.getLength(); i++)
        {
            if (cells.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                names.add(((Element) cells.item(i)).getTagName());
                values.add(cells.item(i).getTextContent());
            }
        }
        String marks = String.join(",", Collections.nCopies(names.size(), "?"));
        try (PreparedStatement ps = conn.prepareStatement(
            "insert into " + table + " (" + String.join(",", names) + ") values (" + marks + ")"))
        {
            SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            for (int i = 0; i < values.size(); i++)
            {
                String value = values.get(i);
                if (value.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"))
                    ps.setTimestamp(i + 1, new Timestamp(date.parse(value).getTime()));
                else
                    ps.setString(i + 1, value);
            }
            ps.executeUpdate();
        }
    }
}
