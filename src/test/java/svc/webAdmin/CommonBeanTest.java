/*
 * Checks how the web administration beans read their fields from request parameters, without a
 * servlet container. The request is a dynamic proxy built from name/value pairs, and each test
 * asserts the values the bean reports.
 */
package svc.webAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class CommonBeanTest
{
    /**
     * A request that answers getParameter from the name/value pairs given.
     */
    private static HttpServletRequest request(String... pairs)
    {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2)
            params.put(pairs[i], pairs[i + 1]);
        // The handler answers getParameter from the map and every other method with null, so a
        // parameter that is not given reads as null.
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class},
            (proxy, method, args) -> method.getName().equals("getParameter") ? params.get(args[0]) : null);
    }

    @Test
    public void beanPCFromRequest() throws Exception
    {
        // The expected values show that oidpc and commentaire are trimmed, while categorie, type
        // and service keep their spaces.
        CommonBeanPC bean = new CommonBeanPC(request("oidpc", " 1.2.3 ", "categorie", " cat ",
            "type", "t ", "service", " s", "niveau", "3", "commentaire", " fait "));
        assertEquals("1.2.3", bean.getOidpc());
        assertEquals(" cat ", bean.getCategorie());
        assertEquals("t ", bean.getType());
        assertEquals(" s", bean.getService());
        assertEquals(3, bean.getNiveau());
        assertEquals("fait", bean.getChangeComment());

        // A niveau that is not a number gives -1 instead of an exception.
        assertEquals(-1, new CommonBeanPC(request("niveau", "trois")).getNiveau());
    }

    @Test
    public void beanVPCACPFromRequest() throws Exception
    {
        // A single vpcapc value is split at each '|' into policy, idca and policy OID. Without it,
        // the bean reads the separate oidpc, idvp and idca parameters instead.
        CommonBeanVPCACP bean = new CommonBeanVPCACP(request("vpcapc", "vp1|12|1.2.3"));
        assertEquals("vp1", bean.getValidationPolicy());
        assertEquals("12", bean.getIdca());
        assertEquals("1.2.3", bean.getOidcp());

        bean = new CommonBeanVPCACP(request("oidpc", "4.5", "idvp", "vp2", "idca", "7"));
        assertEquals("vp2", bean.getValidationPolicy());
        assertEquals("7", bean.getIdca());
        assertEquals("4.5", bean.getOidcp());
    }

    @Test
    public void toStringOfEmptyBean()
    {
        // A bean built without a request prints its fields one per line, with null shown for an
        // unset changeDate.
        assertTrue(new CommonBeanVPCACP().toString().contains("\nchangeDate=null\n"));
    }
}
