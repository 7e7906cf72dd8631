/*
 * Parses platform configs from XML text and checks that their child objects are read and linked
 * back to their owners, with the desktop config also written out and read again. Layouts, areas,
 * widgets, menu groups and systems must point to the config or layout that holds them, and id
 * lookups must still find the right item after an insert at the front shifts positions.
 */
package ge.platform.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ge.platform.sys.desktop.config.DesktopConfig;
import ge.platform.sys.desktop.config.AreaInfo;
import ge.platform.sys.desktop.config.LayoutInfo;
import ge.platform.sys.layout.config.LayoutConfig;
import ge.platform.sys.layout.config.MenuGroup;
import ge.platform.sys.layout.config.MenuInfo;
import ge.platform.sys.param.config.ParamConfig;
import ge.platform.sys.user.config.ModuleConfig;
import ge.platform.sys.user.config.ModuleInfo;
import ge.platform.sys.user.config.SystemInfo;
import ge.platform.sys.user.config.SystemInfoColl;
import ge.platform.sys.user.config.dept.DeptInfo;
import ge.platform.sys.user.config.dept.DeptInfoColl;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

import xos.io.JsonSerializableBase;

/**
 * Platform configs written to XML and read back with their children. Only the desktop config is written:
 * the child tags written by SystemInfoColl, LayoutInfoColl and ParamInfoColl are stripped literals.
 * The configs are written through onSaveXmlNode into a dom4j document: JsonSerializableBase.toXMLDoc
 * builds its document with XmlUtil.createDocument, whose format template is a stripped literal.
 */
public class PlatformConfigXmlTest {

    /**
     * Writes the config under its own tag into a new dom4j document and returns the text, so it
     * can be read back with createFromXML.
     */
    private static String toXml(JsonSerializableBase cfg) {
        Document doc = DocumentHelper.createDocument();
        cfg.onSaveXmlNode(doc.addElement(cfg.getXMLTag()), false);
        return doc.asXML();
    }

    @Test
    public void desktopConfigKeepsLayoutsAreasNavsAndWidgets() {
        DesktopConfig cfg = DesktopConfig.createFromXML("<desktop><layouts><layout layoutId=\"L1\" layoutName=\"Main\">"
                + "<areas><area areaId=\"A1\" maxItemNums=\"4\"><navs><nav moduleId=\"M1\"/></navs>"
                + "<widgets><widget widgetId=\"W1\"/></widgets></area></areas></layout></layouts>"
                + "<widgets><widget widgetId=\"W1\" widgetName=\"Clock\"/></widgets></desktop>");

        // Round trip: the assertions below check the re-read copy, not the first one.
        DesktopConfig read = DesktopConfig.createFromXML(toXml(cfg));

        LayoutInfo rLayout = read.getLayout("L1");
        assertEquals("Main", rLayout.getLayoutName());
        // The layout must point to the re-read config, not the config it was written from.
        assertSame(read, rLayout.getConfig());
        AreaInfo rArea = rLayout.getAreaInfo("A1");
        // The maxItemNums attribute text "4" comes back as the number 4.
        assertEquals(4, rArea.getMaxItemNums());
        assertEquals("M1", rArea.getNavs().get(0).getModuleId());
        assertEquals("W1", rArea.getWidgets().get(0).getWidgetId());
        // The top-level widget carries the name; the area only lists it by id.
        assertEquals("Clock", read.getWidget("W1").getWidgetName());
        assertSame(read, rArea.getWidgets().get(0).getConfig());
    }

    @Test
    public void moduleConfigKeepsAuthAndSystemsAndClonedSystemOwnsItsModules() {
        ModuleConfig read = ModuleConfig.createFromXML("<moduleConfig authVer=\"2\" isEnableSSO=\"true\""
                + " isPasswordEncryption=\"false\"><systems><system/><system/></systems></moduleConfig>");
        assertEquals("2", read.getAuthVer());
        assertTrue(read.getIsEnableSSO());
        assertFalse(read.getIsPasswordEncryption());
        // Empty text gives no config at all.
        assertNull(ModuleConfig.createFromXML(""));
        assertEquals(2, read.getSystems().size());
        // The default system here is the first one in the list.
        assertSame(read.getSystems().get(0), read.getDefaultSystem());
        assertSame(read, read.getDefaultSystem().getConfig());

        SystemInfo sys = new SystemInfo();
        sys.getModules().add(new ModuleInfo());
        // The clone must own its module collection and every module in it, not share them with the
        // original.
        SystemInfo copy = sys.clone();
        assertSame(copy, copy.getModules().getSystemInfo());
        assertSame(copy, copy.getModules().get(0).getSystemInfo());
    }

    @Test
    public void layoutConfigKeepsLayoutsWithGroups() {
        LayoutConfig read = LayoutConfig.createFromXML(
                "<layoutConfig><layouts><layout layoutId=\"L1\" sysId=\"S1\">"
                + "<menuGroups><group/></menuGroups></layout></layouts></layoutConfig>");
        // Named in full because the desktop LayoutInfo is the one imported.
        ge.platform.sys.layout.config.LayoutInfo layout = read.getLayout("L1");
        assertEquals("S1", layout.getSysId());
        assertEquals(1, layout.getMenuGroups().size());
        assertSame(layout, layout.getMenuGroups().get(0).getLayout());
        assertSame(read, layout.getConfig());
    }

    @Test
    public void paramConfigKeepsParams() {
        ParamConfig read = ParamConfig.createFromXML(
                "<paramConfig><params><param paramId=\"days\" paramValue=\"30\"/></params></paramConfig>");
        // A known id gives its value text; an unknown id gives null.
        assertEquals("30", read.getParam("days").getParamValue());
        assertNull(read.getParam("none"));
    }

    private static MenuInfo menu(String id) {
        MenuInfo m = new MenuInfo();
        m.setMenuId(id);
        return m;
    }

    /** Id lookups follow inserts and removes, also in collections with no config above them. */
    @Test
    public void idLookupsFollowChanges() {
        MenuGroup group = new MenuGroup();
        MenuInfo m1 = menu("M1");
        group.getMenus().add(m1);
        assertSame(m1, group.getMenuInfo("M1"));
        MenuInfo m2 = menu("M2");
        group.getMenus().add(m2);
        assertSame(m2, group.getMenuInfo("M2"));
        MenuInfo c1 = menu("C1");
        m1.getChilds().add(c1);
        assertSame(c1, m1.getChilds().get("C1"));
        // Inserting at the front moves C1 from position 0 to 1; the lookup must still return c1,
        // so the id index cannot stay as it was before the insert.
        m1.getChilds().add(0, menu("C0"));
        assertSame(c1, m1.getChilds().get("C1"));

        SystemInfoColl systems = new SystemInfoColl();
        SystemInfo s1 = new SystemInfo();
        s1.setSysId("S1");
        systems.add(s1);
        assertSame(s1, systems.get("S1"));
        SystemInfo s0 = new SystemInfo();
        s0.setSysId("S0");
        // Same shift for systems: S1 moves to position 1 and must still be found.
        systems.add(0, s0);
        assertSame(s1, systems.get("S1"));
        // removeById returns the removed item.
        assertSame(s0, systems.removeById("S0"));

        DeptInfoColl depts = new DeptInfoColl();
        DeptInfo d1 = new DeptInfo();
        d1.setDeptId("D1");
        depts.add(d1);
        assertSame(d1, depts.get("D1"));
        DeptInfo d0 = new DeptInfo();
        d0.setDeptId("D0");
        // Same rule for departments.
        depts.add(0, d0);
        assertSame(d1, depts.get("D1"));
        assertSame(d0, depts.removeById("D0"));
    }
}
