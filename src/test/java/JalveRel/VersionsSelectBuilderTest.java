/*
 * Checks the exact SQL that VersionsSelectBuilder produces for one table and SCN range, with every
 * space included.
 */
package JalveRel;

import static org.junit.Assert.*;

import org.junit.Test;

public class VersionsSelectBuilderTest
{
    @Test
    public void buildsVersionsBetweenQuery()
    {
        VersionRange range = new VersionRange();
        range.tableName = "EMP";
        range.startScn = 100;
        range.endScn = 200;
        String sql = new VersionsSelectBuilder(new Session()).buildQuery(range,
            new Column[] {new Column("ID"), new Column("NAME")});
        // Rows qualify only if they are still current and not deletes, or if they are deletes,
        // which are flagged 1. The start bound is strict, so versions starting at SCN 100 are
        // excluded.
        assertEquals("SELECT versions_startscn AS \"version\", CASE versions_operation when 'D' THEN 1"
            + " ELSE 0 END AS \"_cdatasync_deleted\", \"ID\", \"NAME\" FROM EMP VERSIONS BETWEEN SCN 100"
            + " AND 200 where  ((versions_endscn IS NULL AND versions_xid IS NOT NULL AND"
            + " versions_operation != 'D') or  (versions_operation = 'D'))  AND versions_startscn > 100", sql);
    }
}
