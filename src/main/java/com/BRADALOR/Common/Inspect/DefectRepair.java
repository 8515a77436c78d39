/*
 * Repair record for one defect, filled by setFromString() from comma-separated text in the order
 * id,repairDate,mechanics,comments,other,severity. Each field is read only if every field before
 * it is present, and parsing first resets to clear()'s defaults so values from an earlier parse
 * never remain. isRepaired() depends only on whether a repair date was parsed.
 */
package com.BRADALOR.Common.Inspect;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.StrUtils;

public class DefectRepair
{
    private int m_defectId;
    private int m_defectSeverity;
    private DTDateTime m_repairDate;
    private String m_mechanics;
    private String m_comments;
    private String m_other;

    // - constructor
    public DefectRepair()
    {
        clear();
    }

    private void clear()
    {
        // -1 means no defect has been parsed.
        m_defectId = -1;
        m_defectSeverity = 0;
        m_repairDate = null;
        m_mechanics = "";
        m_comments = "";
        m_other = "";
    }

    public void setFromString(String line)
    {
        String[] tok;
        int id;

        clear();
        // The "def" value is used when present; the whole line is the fallback default.
        line = StrUtils.getParseValue(line, "def", line);
        // - parse string
        tok = StrUtils.split(line, ',');
        if (tok.length > 0)
        {
            // An id that is not numeric, or below 1, leaves the record cleared and stops parsing.
            // For example, "1005" alone sets id 1005 with no repair date.
            id = StrUtils.toInt(tok[0], -1);
            if (id >= 1)
            {
                setDefectId(id);
                if (tok.length >= 2)
                {
                    // A date that cannot be parsed becomes null, so isRepaired() returns false.
                    setRepairDate(DTUtils.toDateTime(tok[1], null));
                    if (tok.length >= 3)
                    {
                        setMechanics(tok[2]);
                        if (tok.length >= 4)
                        {
                            setComments(tok[3]);
                            if (tok.length >= 5)
                            {
                                setOther(tok[4]);
                                if (tok.length >= 6)
                                {
                                    setDefectSeverity(StrUtils.toInt(tok[5], 0));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean isValid()
    {
        // Only ids of 1000 or more count as valid, so an id from 1 to 999 is stored by
        // setFromString() yet reported invalid.
        return m_defectId >= 1000;
    }

    public boolean isRepaired()
    {
        // A null or empty date both mean not repaired.
        return m_repairDate != null && !m_repairDate.isEmpty();
    }

    public int getDefectId()
    {
        return m_defectId;
    }

    private void setDefectId(int value)
    {
        this.m_defectId = value;
    }

    public DTDateTime getRepairDate()
    {
        return m_repairDate;
    }

    private void setRepairDate(DTDateTime value)
    {
        this.m_repairDate = value;
    }

    public String getMechanics()
    {
        return m_mechanics;
    }

    public void setMechanics(String value)
    {
        this.m_mechanics = StrUtils.notNullStr(value);
    }

    public String getComments()
    {
        return m_comments;
    }

    public void setComments(String value)
    {
        this.m_comments = StrUtils.notNullStr(value);
    }

    public String getOther()
    {
        return m_other;
    }

    public void setOther(String value)
    {
        this.m_other = StrUtils.notNullStr(value);
    }

    public int getDefectSeverity()
    {
        return m_defectSeverity;
    }

    public void setDefectSeverity(int value)
    {
        // Negative values are ignored and the previous severity, 0 after clear(), is kept.
        if (value >= 0)
        {
            this.m_defectSeverity = value;
        }
    }

}
