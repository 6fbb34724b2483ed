/*
 * Holds one policy's identifier and version plus its string parameters in a map. Each setter
 * stores its value under a fixed key, and getPolParam or getVercac reads it back. A key that was
 * never set gives null, and setting a key again replaces its earlier value.
 */
package svc.common.modeles.db;

import java.util.HashMap;

/**
 * A validation policy (row of table validationpolicy) and its parameters by name.
 */
public class ValidationPolicy
{
    private final String idvp;
    private final int version;
    /**
     * Keys are the lower-case names used by the setters, for example "vercac"; a name spelled
     * differently is simply not found.
     */
    private final HashMap<String, String> params = new HashMap<String, String>();

    public ValidationPolicy(String idvp, int version)
    {
        this.idvp = idvp;
        this.version = version;
    }

    /**
     * @return the parameter of that name, null where the policy has none
     */
    public String getPolParam(String name)
    {
        return params.get(name);
    }

    public void setName(String name)
    {
        params.put("name", name);
    }

    public void setIsvalid(String isvalid)
    {
        params.put("isvalid", isvalid);
    }

    public void setIsactive(String isactive)
    {
        params.put("isactive", isactive);
    }

    public void setVercer(String vercer)
    {
        params.put("vercer", vercer);
    }

    public void setValrev(String valrev)
    {
        params.put("valrev", valrev);
    }

    public void setVercac(String vercac)
    {
        params.put("vercac", vercac);
    }

    public void setSigrep(String sigrep)
    {
        params.put("sigrep", sigrep);
    }

    public String getVercac()
    {
        return getPolParam("vercac");
    }
}
