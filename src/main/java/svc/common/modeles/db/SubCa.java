package svc.common.modeles.db;

import java.util.ArrayList;

/**
 * A CA (row of table ca) with the CAs it issued.
 */
public class SubCa
{
    private final int idca;
    private final ArrayList<SubCa> subCas = new ArrayList<SubCa>();

    public SubCa(int idca)
    {
        this.idca = idca;
    }

    public int getIdca()
    {
        return idca;
    }

    public void addSubCa(SubCa subCa)
    {
        subCas.add(subCa);
    }

    /**
     * @return the SubCa of the whole tree, this one first and each CA before the CAs it issued
     */
    public ArrayList<SubCa> toArray()
    {
        ArrayList<SubCa> tree = new ArrayList<SubCa>();
        // Depth first, each CA before its children: for 1 > 2 > 3 and 1 > 4, the list is [1, 2, 3,
        // 4].
        tree.add(this);
        for (SubCa subCa : subCas)
            tree.addAll(subCa.toArray());
        return tree;
    }
}
