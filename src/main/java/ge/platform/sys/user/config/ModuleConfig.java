/*
 * Holds the module configuration: an authentication-version string, SSO and password-encryption
 * flags, and the collection of systems, each of which owns its modules and enterprise modules. It
 * reads and writes XML (tag moduleConfig) and JSON using the same four keys. Lookups by system id,
 * and the default-system lookup, go through the systems collection. The systems collection is
 * created with this object as its parent, and ModuleInfoColl calls refreshCache on the
 * ModuleConfig its parent chain yields after each change.
 */
package ge.platform.sys.user.config;

import org.dom4j.Element;

import xos.ConvertUtil;
import xos.io.JsonSerializableBase;
import xos.json.JsonField;
import xos.json.JsonValue;

/**
 * 模块配置：认证方式、系统(应用包)及其模块
 */
public class ModuleConfig extends JsonSerializableBase {
    private static final long serialVersionUID = -4410392457823560321L;

    //认证版本，空为新版(UserUtil)
    @JsonField(name = "authVer")
    private String authVer;
    @JsonField(name = "isEnableSSO")
    private boolean enableSSO;
    @JsonField(name = "isPasswordEncryption")
    private boolean passwordEncryption;
    //所有系统
    @JsonField(name = "systems")
    private SystemInfoColl systems;

    public ModuleConfig() {
        // Construction relies on clear to set the defaults and create the systems collection, so
        // systems is never null once an instance exists.
        clear();
    }

    @Override
    public void clear() {
        this.authVer = "";
        this.enableSSO = false;
        // Password encryption defaults to on, unlike SSO; both readers below fall back to these
        // same defaults when a key is absent.
        this.passwordEncryption = true;
        // Replaces the collection instead of emptying it, and passes this object as parent so the
        // collection can find its owning config.
        this.systems = new SystemInfoColl(this);
        this.refreshCache();
    }

    public void refreshCache() {
        this.systems.refreshCache();
    }

    public String getAuthVer() {
        return authVer;
    }

    public boolean getIsEnableSSO() {
        return enableSSO;
    }

    public boolean getIsPasswordEncryption() {
        return passwordEncryption;
    }

    public SystemInfoColl getSystems() {
        return systems;
    }

    public SystemInfo getSystem(String strSysId) {
        return this.systems.get(strSysId);
    }

    /**
     * 默认系统：第一个系统
     */
    public SystemInfo getDefaultSystem() {
        return this.systems.get(0);
    }

    public ModuleInfoColl getDefaultModules() {
        SystemInfo sys = getDefaultSystem();
        // Returns null rather than an empty collection when no system is found, so callers must
        // check the result.
        return sys != null ? sys.getModules() : null;
    }

    public ModuleInfoColl getModules(String strSysId) {
        SystemInfo sys = getSystem(strSysId);
        // Same null rule as getDefaultModules when strSysId matches no system.
        return sys != null ? sys.getModules() : null;
    }

    public EntModuleInfoColl getEntModules(String strSysId) {
        SystemInfo sys = getSystem(strSysId);
        return sys != null ? sys.getEnts() : null;
    }

    @Override
    public void onReadXmlNode(Element xmlNode) {
        this.authVer = getXmlValue(xmlNode, "authVer", "");
        this.enableSSO = ConvertUtil.toBoolean(getXmlValue(xmlNode, "isEnableSSO", "false"));
        // Absent keys fall back to the strings "false" and "true", which ConvertUtil.toBoolean
        // turns into the same values clear sets.
        this.passwordEncryption = ConvertUtil.toBoolean(getXmlValue(xmlNode, "isPasswordEncryption", "true"));
        // Loads into the existing systems object instead of reassigning the field, so the
        // collection keeps this config as its parent.
        this.getXmlValueToObj(xmlNode, "systems", this.systems);
    }

    @Override
    public void onSaveXmlNode(Element xmlNode, boolean bExportSpaceAttr) {
        setXmlValue(xmlNode, "authVer", this.authVer, bExportSpaceAttr);
        // Booleans are written as text with ConvertUtil.toString so onReadXmlNode can parse them
        // back with toBoolean.
        setXmlValue(xmlNode, "isEnableSSO", ConvertUtil.toString(this.enableSSO), bExportSpaceAttr);
        setXmlValue(xmlNode, "isPasswordEncryption", ConvertUtil.toString(this.passwordEncryption), bExportSpaceAttr);
        this.setXmlValue(xmlNode, "systems", this.systems, bExportSpaceAttr);
    }

    @Override
    public void onReadJsonValue(JsonValue jVal) {
        this.authVer = getAttrValue(jVal, "authVer", "").getValToString();
        this.enableSSO = getAttrValue(jVal, "isEnableSSO", false).getValToBool();
        // JSON keeps native booleans, with the same defaults as clear.
        this.passwordEncryption = getAttrValue(jVal, "isPasswordEncryption", true).getValToBool();
        this.getAttrValueToObj(jVal, "systems", this.systems);
    }

    @Override
    public void onSaveJsonValue(JsonValue jVal, boolean bExportSpaceAttr) {
        setAttrValue(jVal, "authVer", this.authVer, bExportSpaceAttr);
        setAttrValue(jVal, "isEnableSSO", this.enableSSO, bExportSpaceAttr);
        setAttrValue(jVal, "isPasswordEncryption", this.passwordEncryption, bExportSpaceAttr);
        setAttrValue(jVal, "systems", this.systems, bExportSpaceAttr);
    }

    public static ModuleConfig createFromXML(String strXML) {
        ModuleConfig obj = new ModuleConfig();
        // Gives null instead of a partly filled object when parseXML reports failure, so callers
        // should test the result.
        if (!obj.parseXML(strXML)) {
            obj = null;
        }
        return obj;
    }

    @Override
    public String getXMLTag() {
        return "moduleConfig";
    }
}
