/*
 * Builds the full HTML page of an entity's information form from schema metadata. loadFormHTML
 * resolves the schema, the entity and the form, checks the record right, and then joins a head
 * section, the entity configuration script, included and custom scripts, and a body of title,
 * toolbar, navigation bar, form pages and status bar. The private builders each return a string
 * fragment and keep no shared fields. The function-item collection made once in loadFormHTML goes
 * to both the configuration script and the toolbar, so both work from the same items. Each missing
 * schema, entity, right or form makes loadFormHTML return an empty string.
 */
package ge.platform.metadata.form;

import ge.platform.metadata.MDUtil;
import ge.platform.metadata.modules.dataio.action.ImportDataAction;

import java.util.Collections;
import java.util.List;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.Util;
import xos.domain.Domain;
import xos.lang.DateTime;
import xos.lang.StringCollection;
import xos.lang.XListHash;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.EntRelInfo;
import xos.metadata.schema.MetadataSchema;
import xos.metadata.schema.entity.KeyValueItem;
import xos.metadata.schema.entity.KeyValueItemColl;
import xos.metadata.schema.entity.form.FrmFunItem;
import xos.metadata.schema.entity.form.FrmFunItemColl;
import xos.metadata.schema.entity.form.FrmStateBarItem;
import xos.metadata.schema.entity.form.FrmStateBarItemColl;
import xos.metadata.schema.entity.form.info.InfoForm;
import xos.sql.db.SqlDB;

/**
 * 表单相关公用方法
 */
public final class InfoFormUtil {

    /**
     * 构建信息表单快速导航区HTML
     *
     * @param entEntInfo 实体信息结构
     * @param oFrm       表单数据结构
     * @return 快速导航区内容
     */
    private static String buildDetailNavHtml(EntInfo entEntInfo, InfoForm oFrm) {

        // Collects one entry per qualifying reference attribute. The outer wrapper is added at the
        // end only when something was collected.
        StringBuilder sbHTML = new StringBuilder();

        // A null form skips all collection, so the method then returns an empty string.
        if (oFrm != null) {

            //详细导航项列表格式
            String strFormat = ImportDataAction.ALLATORIxDEMO("");
            //导航条目的格式
            String strItemFormat = PrintUtil.ALLATORIxDEMO("");

            // The list header is written before any item, with both fixed formats passed as
            // arguments. The final length check counts this header too, so a non-empty result does
            // not prove that any item was added.
            sbHTML.append(StringUtil.format(ImportDataAction.ALLATORIxDEMO(""), strFormat, strItemFormat));

            //逐个添加详细导航项
            StringCollection iAttrIDColl = entEntInfo.getAttrIDCollByDataType(PrintUtil.ALLATORIxDEMO(""));

            // Goes through only the attribute ids of one fixed data type, in the order the entity
            // returns them. The Integer counter is unboxed for each comparison and get call.
            for (Integer i = 0; i < iAttrIDColl.size(); i++) {
                String strAttrId = iAttrIDColl.get(i);

                // The id comes from the entity's own collection, so the lookup is by a known
                // attribute id.
                EntAttrInfo oAttrInfo = entEntInfo.getAttrInfoById(strAttrId);

                // Lowercased once here, so both branch tests below compare the lowercased type.
                String strFldType = oAttrInfo.getDataType().toLowerCase();

                //是详细导航项
                if (oAttrInfo.getRelation().getDetailNavShowMode().toLowerCase().equals(ImportDataAction.ALLATORIxDEMO(""))) {
                    //获取级联选项
                    String strCascadeLoad = oAttrInfo.getRelation().getCascadeLoad().toLowerCase();    //级联装入
                    // An attribute becomes a detail entry only when its show mode matches, its
                    // related entity exists, and both lowercased cascade flags equal fixed values.
                    // Failing any one of these drops the attribute silently.
                    String strCascadeUpdate = oAttrInfo.getRelation().getCascadeUpdate().toLowerCase();  //级联更新

                    //关联实体
                    EntInfo oRelEntInfo = oAttrInfo.getRelEntInfo();

                    //关联实体存在且级联选项符合时才显示导航项
                    if ((oRelEntInfo != null) && (strCascadeLoad.equals(PrintUtil.ALLATORIxDEMO(""))) && (strCascadeUpdate.equals(ImportDataAction.ALLATORIxDEMO("")))) {
                        //自身属性编号
                        String strSrcEntAttrID = oAttrInfo.getAttrId();

                        //自身属性名称
                        String strSrcEntAttrName = oAttrInfo.getAttrName();

                        //KEY
                        String strKey = new StringBuilder().append(entEntInfo.getEntId()).append(PrintUtil.ALLATORIxDEMO("")).append(strSrcEntAttrID).toString();

                        // Trimmed here and XML-escaped only when passed to the item format, so
                        // surrounding blanks in the metadata never reach the output.
                        String strRestriction = oAttrInfo.getRelation().getDetailNavRestriction().trim();

                        //导航链接
                        String strHref = "";

                        //外键字段
                        String strDestEntPkAttr = "";

                        // Detail entries all carry the same fixed batch-update command. Relation
                        // entries set theirs separately in buildRelNavHtml.
                        String strBatUpCmd = ImportDataAction.ALLATORIxDEMO("");

                        // The field type picks the link shape. If it matches neither branch,
                        // strHref and strDestEntPkAttr keep their empty initial values, and the
                        // entry is still emitted with a blank link.
                        if (strFldType.equals(PrintUtil.ALLATORIxDEMO(""))) {
                            //设置该项目所对应的表单
                            String strFrmInfoIDForSwitch = oAttrInfo.getRelation().getDetailNavFormId();

                            // A null or empty configured form id is replaced by a fixed default
                            // id, so the link always names some form.
                            if ((strFrmInfoIDForSwitch == null) || (strFrmInfoIDForSwitch.length() <= 0)) {
                                strFrmInfoIDForSwitch = ImportDataAction.ALLATORIxDEMO("");
                            }

                            // The link is made of the site path, a fixed segment, the related
                            // entity id, another fixed segment, the form id and a fixed tail. In
                            // this branch the destination key attribute stays empty.
                            strHref = new StringBuilder().append(Domain.getWebSitePath()).append(PrintUtil.ALLATORIxDEMO("")).append(oRelEntInfo.getEntId()).append(ImportDataAction.ALLATORIxDEMO("")).append(strFrmInfoIDForSwitch).append(PrintUtil.ALLATORIxDEMO("")).toString();

                        } else if (strFldType.equals(ImportDataAction.ALLATORIxDEMO(""))) {
                            //设置该项目所对应的表单
                            String strFrmInfoIDForSwitch = oAttrInfo.getRelation().getDetailNavFormId();

                            // Same form-id fallback as the first branch, but with its own fixed
                            // default.
                            if ((strFrmInfoIDForSwitch == null) || (strFrmInfoIDForSwitch.length() <= 0)) {
                                strFrmInfoIDForSwitch = PrintUtil.ALLATORIxDEMO("");
                            }

                            // Same link layout as the first branch, built from different fixed
                            // segments.
                            strHref = new StringBuilder().append(Domain.getWebSitePath()).append(ImportDataAction.ALLATORIxDEMO("")).append(oRelEntInfo.getEntId()).append(PrintUtil.ALLATORIxDEMO("")).append(strFrmInfoIDForSwitch).append(ImportDataAction.ALLATORIxDEMO("")).toString();

                            //外关键字段
                            EntAttrInfo oRelEntPkAttr = oAttrInfo.getRelEntFKAttrInfo();

                            // With a foreign-key attribute on the related entity, its id plus a
                            // fixed suffix becomes the destination key; otherwise a fixed fallback
                            // is used.
                            if (oRelEntPkAttr != null) {
                                strDestEntPkAttr = new StringBuilder().append(oRelEntPkAttr.getAttrId()).append(PrintUtil.ALLATORIxDEMO("")).toString();
                            } else {
                                strDestEntPkAttr = ImportDataAction.ALLATORIxDEMO("");
                            }

                        }

                        //导航参数
                        XListHash oHash = oAttrInfo.getRelation().getAttrMaps().toHas();

                        // Default value stored under the foreign-key key when the configured
                        // mappings lack that key.
                        String strAttrMapsValue = PrintUtil.ALLATORIxDEMO("");

                        EntAttrInfo oFKAttr = oAttrInfo.getRelEntFKAttrInfo();
                        // The key is the related foreign-key attribute id, or a fixed fallback
                        // when there is none. It is inserted only if absent, so a mapping already
                        // configured for that key keeps its own value.
                        String strAttrMapsKey = (oFKAttr != null) ? oFKAttr.getAttrId() : ImportDataAction.ALLATORIxDEMO("");
                        if (!oHash.containsKey(strAttrMapsKey)) {
                            oHash.put(strAttrMapsKey, strAttrMapsValue);
                        }

                        //导航参数
                        String strData = ConvertUtil.toString(oHash);

                        //添加专属此的导航区XML
                        sbHTML.append(StringUtil.format(PrintUtil.ALLATORIxDEMO(""),
                                strKey, strSrcEntAttrID, strSrcEntAttrName, strFldType, strBatUpCmd, ConvertUtil.StringToXMLString(strRestriction), strHref, ConvertUtil.StringToXMLString(strDestEntPkAttr), ConvertUtil.StringToXMLString(strData)));

                    }
                }
            }
        }

        // Empty unless the builder holds text; the wrapper is added only around non-empty content.
        String strNavHTML = "";

        if (sbHTML.length() > 0) {
            strNavHTML = new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(sbHTML.toString()).append(PrintUtil.ALLATORIxDEMO("")).toString();
        }

        return strNavHTML;
    }

    /**
     * 加载表单HTML文档
     *
     * @param strEntId  实体ID
     * @param strFormId 要生成的表单ID
     * @return 表单的HTML内容
     */
    public static String loadFormHTML(String strEntId, String strFormId) {

        //生成HTML内容
        StringBuilder html = new StringBuilder();

        //获取框架
        MetadataSchema metaSchema = MDUtil.getSchema();

        if (metaSchema != null) {

            //获取实体信息结构
            EntInfo oEntInfo = metaSchema.getEntById(strEntId);

            // The database access object is fetched even when the entity lookup fails. It is used
            // only in the right check that follows.
            SqlDB oDBAccess = MDUtil.getDBAccess();    //数据库存取接口

            // The entity must exist and must pass MDUtil.isEntRecordRight for one fixed right
            // code. Otherwise nothing is appended and the caller receives an empty string.
            if ((oEntInfo != null) && (MDUtil.isEntRecordRight(oDBAccess, oEntInfo, ImportDataAction.ALLATORIxDEMO("")))) {
                //获取信息表单数据
                InfoForm oFrm = null;

                //获取表单信息类
                if ((strFormId != null) && (strFormId.length() > 0)) {
                    // A requested form id is tried first. An empty or null id skips the lookup
                    // entirely.
                    oFrm = oEntInfo.getInfoForm(strFormId);
                }

                // Falls back to the entity's default form both when no id was given and when the
                // given id was not found.
                if (oFrm == null) {
                    oFrm = oEntInfo.getDefaultForm();
                }

                //表单存在时才构建表单
                if (oFrm != null) {
                    //获取表单实体功能项
                    FrmFunItemColl oFrmFunItems = MDUtil.updatePrefabInfoFormFunColl(oFrm.getFuns());

                    //标题作用域
                    String strTitleScope = "";

                    //生成HTML(构建HTML，必须按照顺序：1.构建头区；2.构建工具条；3.构建快速导航区；4.构建表单区；5.构建状态区)

                    //将当前的时间戳放入到整个表单中
                    DateTime oCurDateTime = DateTime.now();

                    //生成唯一化代码
                    String curTimeCoding = strTitleScope + String.format(PrintUtil.ALLATORIxDEMO(""), oCurDateTime.getYear(), oCurDateTime.getMonth(), oCurDateTime.getDay(), oCurDateTime.getHour(), oCurDateTime.getMinute(), oCurDateTime.getSecond(), oCurDateTime.getMillisecond());

                    //1.构建头区
                    html.append(ImportDataAction.ALLATORIxDEMO(""));
                    // The head is built from fixed fragments in a set order. The entity name and
                    // the page encoding are spliced into it just below.
                    html.append(PrintUtil.ALLATORIxDEMO(""));
                    html.append(ImportDataAction.ALLATORIxDEMO(""));

                    html.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(oEntInfo.getEntName()).append(ImportDataAction.ALLATORIxDEMO("")).toString());

                    //设置页面编码
                    html.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(StringUtil.getCurHttpEncoding()).append(ImportDataAction.ALLATORIxDEMO("")).toString());

                    html.append(PrintUtil.ALLATORIxDEMO(""));
                    html.append(ImportDataAction.ALLATORIxDEMO(""));
                    // The timestamp code holds year through millisecond of the moment of
                    // rendering. Two pages rendered in the same millisecond would carry the same
                    // code.
                    html.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(curTimeCoding).append(ImportDataAction.ALLATORIxDEMO("")).toString());

                    // The current style theme name goes into two resource paths under the site
                    // path, one on this line and one on the next.
                    html.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(Domain.getWebSitePath()).append(ImportDataAction.ALLATORIxDEMO("")).append(Util.getStyleThemesName()).append(PrintUtil.ALLATORIxDEMO("")).toString());

                    html.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(Domain.getWebSitePath()).append(PrintUtil.ALLATORIxDEMO("")).append(Util.getStyleThemesName()).append(ImportDataAction.ALLATORIxDEMO("")).toString());

                    html.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(Domain.getWebSitePath()).append(ImportDataAction.ALLATORIxDEMO("")).toString());

                    html.append(PrintUtil.ALLATORIxDEMO(""));


                    // The form's configured width and height are written between fixed fragments.
                    html.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(oFrm.getWidth()).append(PrintUtil.ALLATORIxDEMO("")).append(oFrm.getHeight()).append(ImportDataAction.ALLATORIxDEMO("")).toString());

                    // Built from the same oFrmFunItems that the toolbar uses later, so script
                    // handlers and toolbar entries refer to the same function ids.
                    String strFrmConfigScript = buildEntityConfigScript(oEntInfo, oFrm, oFrmFunItems);
                    html.append(strFrmConfigScript + PrintUtil.ALLATORIxDEMO(""));


                    html.append(ImportDataAction.ALLATORIxDEMO(""));
                    html.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(Domain.getWebSitePath()).append(ImportDataAction.ALLATORIxDEMO("")).toString());

                    html.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(Domain.getWebSitePath()).append(ImportDataAction.ALLATORIxDEMO("")).toString());

                    // The include list is split and emitted only when non-empty. Each entry
                    // becomes one script reference under the site path.
                    String strIncJSURL = oFrm.getIncJSURL();

                    if (strIncJSURL.length() > 0) {
                        //引入脚本文件
                        StringCollection iJSURLColl = ConvertUtil.toStringColl(strIncJSURL);

                        for (Integer i = 0; i < iJSURLColl.size(); i++) {
                            String strSingleJSURL = iJSURLColl.get(i);
                            // Each entry is trimmed of whitespace and then passed twice through
                            // StringUtil.trim with fixed arguments before the site path is
                            // prefixed.
                            strSingleJSURL = StringUtil.trim(StringUtil.trim(strSingleJSURL.trim(), PrintUtil.ALLATORIxDEMO("")), ImportDataAction.ALLATORIxDEMO(""));
                            //添加引入的JS库在线路径
                            html.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(Domain.getWebSitePath()).append(strSingleJSURL).append(ImportDataAction.ALLATORIxDEMO("")).toString());
                        }
                    }

                    // The form's own script text is appended as stored, between fixed fragments.
                    html.append(PrintUtil.ALLATORIxDEMO(""));
                    //添加自定义脚本
                    html.append(oFrm.getJScript() + ImportDataAction.ALLATORIxDEMO(""));


                    html.append(PrintUtil.ALLATORIxDEMO(""));

                    html.append(ImportDataAction.ALLATORIxDEMO(""));
                    html.append(PrintUtil.ALLATORIxDEMO(""));

                    //设置页头标题
                    html.append(buildTitleHtml(oEntInfo.getEntName(), "", ""));
                    // All body builders read the same entity and form. The toolbar receives
                    // oFrmFunItems rather than oFrm.getFuns(), so it sees the collection after
                    // MDUtil.updatePrefabInfoFormFunColl has run.
                    html.append(buildToolBarHtml(oEntInfo, oFrm, oFrmFunItems));        //2.构建工具条
                    html.append(buildNavBarHtml(oEntInfo, oFrm));                                //3.构建导航条
                    html.append(buildFormPagesHtml(oEntInfo, oFrm));                        //4.构建表单区 (注意：生成实体字段Html)
                    html.append(buildStateBarHtml(oEntInfo, oFrm));                            //5.构建状态条

                    html.append(ImportDataAction.ALLATORIxDEMO(""));
                    html.append(PrintUtil.ALLATORIxDEMO(""));
                }
            }
        }

        // Returns an empty string when the schema, the entity, the right check or a form is
        // missing.
        return html.toString();
    }


    /**
     * 构建实体配置脚本内容
     *
     * @param oEntInfo 实体信息结构
     * @param oFrm     表单数据结构
     * @param oFuns    表单功能项集合
     * @return 配置脚本内容
     */
    private static String buildEntityConfigScript(EntInfo oEntInfo, InfoForm oFrm, FrmFunItemColl oFuns) {

        // Produces script text of entity settings. Most values are passed through
        // StringUtil.toJSString before being placed between fixed fragments.
        StringBuilder sbHTML = new StringBuilder();

        //实体基本信息
        sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(StringUtil.toJSString(oEntInfo.getEntUID())).append(PrintUtil.ALLATORIxDEMO("")).toString());
        sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(StringUtil.toJSString(oEntInfo.getEntId())).append(PrintUtil.ALLATORIxDEMO("")).toString());
        sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(StringUtil.toJSString(oEntInfo.getEntName())).append(PrintUtil.ALLATORIxDEMO("")).toString());

        // The record-title rule and the record state code go out in the same quoted form as the
        // identifiers above.
        sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(StringUtil.toJSString(oEntInfo.getRecTitleRuleByAttrId())).append(PrintUtil.ALLATORIxDEMO("")).toString());
        sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(StringUtil.toJSString(oEntInfo.getRecStateCode())).append(PrintUtil.ALLATORIxDEMO("")).toString());

        //报表分类信息
        sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(StringUtil.toJSString(oEntInfo.getInfoReportCategoryId())).append(PrintUtil.ALLATORIxDEMO("")).toString());

        //模块编号
        sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(StringUtil.toJSString(oEntInfo.getModuleId())).append(PrintUtil.ALLATORIxDEMO("")).toString());

        // A fixed fragment separates the entity descriptors from the right and attribute settings
        // that follow.
        sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));

        //实体启用权限
        sbHTML.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(MDUtil.isEntEnableRight(oEntInfo) ? ImportDataAction.ALLATORIxDEMO("") : PrintUtil.ALLATORIxDEMO("")).append(ImportDataAction.ALLATORIxDEMO("")).toString());

        //属性设置
        sbHTML.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(StringUtil.toJSString(oEntInfo.getRecOwnerIdAttrId())).append(ImportDataAction.ALLATORIxDEMO("")).toString());
        // The record-id and record-state attribute ids follow the owner attribute id, each quoted
        // through toJSString.
        sbHTML.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(StringUtil.toJSString(oEntInfo.getRecIdAttrId())).append(ImportDataAction.ALLATORIxDEMO("")).toString());
        sbHTML.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(StringUtil.toJSString(oEntInfo.getRecStateAttrId())).append(ImportDataAction.ALLATORIxDEMO("")).toString());
        // The default value is inserted as produced by toJSONString, without toJSString quoting,
        // so it lands as a structured literal.
        sbHTML.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(oEntInfo.getDefaultJValue().toJSONString()).append(ImportDataAction.ALLATORIxDEMO("")).toString());

        // The ids of attributes with one fixed edit type are joined by ConvertUtil.toString, and
        // the joined text is then quoted as a single value.
        StringCollection strMetaEditFlagsColl = oEntInfo.getAttrIDCollByEditType(PrintUtil.ALLATORIxDEMO(""));

        sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(StringUtil.toJSString(ConvertUtil.toString(strMetaEditFlagsColl))).append(PrintUtil.ALLATORIxDEMO("")).toString());
        sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));

        sbHTML.append(PrintUtil.ALLATORIxDEMO(""));
        sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));
        sbHTML.append(PrintUtil.ALLATORIxDEMO(""));

        //实体脚本
        if ((oEntInfo.getEntDllName().length() > 0) && (oEntInfo.getEntClassName().length() > 0)) {
            // The entity module and class names are written only when both are non-empty. If
            // either is empty, the else branch writes two fixed fragments instead.
            sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(StringUtil.toJSString(oEntInfo.getEntDllName())).append(PrintUtil.ALLATORIxDEMO("")).toString());
            sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(StringUtil.toJSString(oEntInfo.getEntClassName())).append(PrintUtil.ALLATORIxDEMO("")).toString());
        } else {
            sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));
            sbHTML.append(PrintUtil.ALLATORIxDEMO(""));
        }

        //构建配置项
        KeyValueItemColl oConfig = oEntInfo.getConfig();

        // Configuration pairs are written in collection order, with key and value each quoted
        // through toJSString.
        for (Integer i = 0; i < oConfig.size(); i++) {
            KeyValueItem oKvItem = oConfig.get(i.intValue());
            sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(StringUtil.toJSString(oKvItem.getKey())).append(PrintUtil.ALLATORIxDEMO("")).append(StringUtil.toJSString(oKvItem.getValue())).append(ImportDataAction.ALLATORIxDEMO("")).toString());
        }

        // Each function item adds two entries keyed by its id: one holding its script and one
        // holding its restriction.
        for (Integer i = 0; i < oFuns.size(); i++) {
            FrmFunItem oFrmFunItem = oFuns.get(i.intValue());
            //添加自定义脚本
            sbHTML.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(StringUtil.toJSString(oFrmFunItem.getFunId())).append(ImportDataAction.ALLATORIxDEMO("")).append(StringUtil.toJSString(oFrmFunItem.getJScript())).append(PrintUtil.ALLATORIxDEMO("")).toString());
            sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(StringUtil.toJSString(oFrmFunItem.getFunId())).append(PrintUtil.ALLATORIxDEMO("")).append(StringUtil.toJSString(oFrmFunItem.getRestriction())).append(ImportDataAction.ALLATORIxDEMO("")).toString());

            //快捷键设置
            if (oFrmFunItem.getShortKey().length() > 0) {
                // The shortcut setting is split into separate keys, and each key is bound to the
                // same function id.
                StringCollection strShortKeyColl = ConvertUtil.toStringColl(oFrmFunItem.getShortKey());

                //设置快捷键
                for (Integer k = 0; k < strShortKeyColl.size(); k++) {
                    String strShortKey = strShortKeyColl.get(k);
                    // Each key goes into the fixed format unquoted, while the function id is
                    // quoted through toJSString.
                    sbHTML.append(StringUtil.format(PrintUtil.ALLATORIxDEMO(""), strShortKey, StringUtil.toJSString(oFrmFunItem.getFunId())));
                }
            }
        }

        String strResult = sbHTML.toString();

        //非开发模式
        if (!Util.isDeveloperMode()) {
            // Outside developer mode, every match of a fixed regular expression is removed from
            // the finished script. Developer mode returns the text unchanged.
            strResult = strResult.replaceAll(ImportDataAction.ALLATORIxDEMO(""), "");
        }

        return strResult;
    }


    /**
     * 构建指定实体表单的工具条HTML
     *
     * @param oEntInfo 实体信息结构
     * @param oFrm     表单数据结构
     * @param oFuns    表单功能项集合
     * @return 表单工具栏的HTML内容
     */
    private static String buildToolBarHtml(EntInfo oEntInfo, InfoForm oFrm, FrmFunItemColl oFuns) {

        // Lays out the toolbar as fixed wrapper fragments around function-item groups. Item ids
        // that are not found are skipped inside the helper methods.
        StringBuilder sbHTML = new StringBuilder();

        sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));

        sbHTML.append(PrintUtil.ALLATORIxDEMO(""));

        // Fixed id lists pick the standard menu groups from the shared function collection.
        sbHTML.append(buildFunItemsHtml(ImportDataAction.ALLATORIxDEMO(""), oFuns));

        sbHTML.append(buildFunItemsHtml(PrintUtil.ALLATORIxDEMO(""), oFuns));

        // The group on the next line is added only when the entity is marked printable.
        if (oEntInfo.getIsPrint()) {
            sbHTML.append(buildFunItemsHtml(ImportDataAction.ALLATORIxDEMO(""), oFuns));
        }

        sbHTML.append(buildFunItemsHtml(PrintUtil.ALLATORIxDEMO(""), oFuns));

        sbHTML.append(buildFunItemsHtml(ImportDataAction.ALLATORIxDEMO(""), oFuns));

        //从工具栏配置中读取
        String strAreaIDs = ConvertUtil.toString(oFrm.getToolBar().getShortcutArea());
        // Configured shortcut ids get a fixed prefix only when there are some. An empty list is
        // passed to the helper unchanged.
        if (strAreaIDs.length() > 0) {
            strAreaIDs = new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(strAreaIDs).toString();
        }
        // These ids are resolved after the fixed groups, so configured shortcuts appear after
        // them.
        sbHTML.append(buildFunItemsHtml(strAreaIDs, oFuns));

        //加载下一操作区
        strAreaIDs = ConvertUtil.toString(oFrm.getToolBar().getNextActionArea());
        // The same prefix-when-non-empty rule is applied to the next-action area.
        if (strAreaIDs.length() > 0) {
            strAreaIDs = new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(strAreaIDs).toString();
        }
        sbHTML.append(buildFunItemsHtml(strAreaIDs, oFuns));

        // A final fixed item group closes the menu part before its wrapper ends.
        sbHTML.append(buildFunItemsHtml(PrintUtil.ALLATORIxDEMO(""), oFuns));

        sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));

        sbHTML.append(PrintUtil.ALLATORIxDEMO(""));

        // The button part starts with a fixed button group and then the configured action area.
        sbHTML.append(buildFunButtonsHtml(ImportDataAction.ALLATORIxDEMO(""), oFuns));

        //从工具栏配置中读取
        strAreaIDs = ConvertUtil.toString(oFrm.getToolBar().getActionArea());
        // The action-area ids are prefixed with a fixed entry only when the configured list is
        // non-empty.
        if (strAreaIDs.length() > 0) {
            strAreaIDs = new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(strAreaIDs).toString();
        }
        sbHTML.append(buildFunButtonsHtml(strAreaIDs, oFuns));

        // Two more fixed button groups follow the configured action buttons.
        sbHTML.append(buildFunButtonsHtml(ImportDataAction.ALLATORIxDEMO(""), oFuns));

        sbHTML.append(buildFunButtonsHtml(PrintUtil.ALLATORIxDEMO(""), oFuns));

        sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));

        sbHTML.append(PrintUtil.ALLATORIxDEMO(""));

        //从工具栏配置中读取
        strAreaIDs = ConvertUtil.toString(oFrm.getToolBar().getSettingArea());
        // The setting area follows the same rule, and its buttons sit in a part of their own.
        if (strAreaIDs.length() > 0) {
            strAreaIDs = new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(strAreaIDs).toString();
        }
        sbHTML.append(buildFunButtonsHtml(strAreaIDs, oFuns));

        sbHTML.append(PrintUtil.ALLATORIxDEMO(""));

        sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));

        //返回数据
        return sbHTML.toString();
    }

    /**
     * 构建信息表单快速导航区HTML
     *
     * @param oEntInfo 实体信息结构
     * @param oFrm     表单数据结构
     * @return 快速导航区内容
     */
    private static String buildNavBarHtml(EntInfo oEntInfo, InfoForm oFrm) {

        // Returns an empty string when the form is null or its navigation bar is not visible.
        StringBuilder sbHTML = new StringBuilder();

        if (oFrm != null) {
            boolean isNeedNavItems = false;

            //详细导航项
            if (oFrm.getNavBar().getIsVisible()) {    //详细导航项显示
                // The bar is built only when the form's navigation bar is set visible.
                isNeedNavItems = true;
            }

            //加载导航项
            if (isNeedNavItems) {
                // The expand flag picks between two pairs of fixed style values.
                boolean blIsExpNav = oFrm.getNavBar().getIsExpand();    //导航区伸展控制

                // These initial values apply when the bar is expanded; a collapsed bar overwrites
                // both just below.
                String strNavEXPANDSTYLE = PrintUtil.ALLATORIxDEMO("");
                String strNavTEACHAPSESTYLE = ImportDataAction.ALLATORIxDEMO("");

                if (!blIsExpNav) {
                    strNavEXPANDSTYLE = PrintUtil.ALLATORIxDEMO("");
                    strNavTEACHAPSESTYLE = ImportDataAction.ALLATORIxDEMO("");
                }

                sbHTML.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(strNavEXPANDSTYLE).append(ImportDataAction.ALLATORIxDEMO("")).toString());
                sbHTML.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(strNavTEACHAPSESTYLE).append(ImportDataAction.ALLATORIxDEMO("")).toString());

                sbHTML.append(PrintUtil.ALLATORIxDEMO(""));

                sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));
                // Detail entries from the entity's own attributes come first, then entries for
                // relations that point at this entity. Either part may be empty.
                sbHTML.append(buildDetailNavHtml(oEntInfo, oFrm));
                sbHTML.append(buildRelNavHtml(oEntInfo, oFrm));
                sbHTML.append(PrintUtil.ALLATORIxDEMO(""));

                sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));

                sbHTML.append(PrintUtil.ALLATORIxDEMO(""));

                sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));

                sbHTML.append(PrintUtil.ALLATORIxDEMO(""));
            }
        }

        //返回内容
        return sbHTML.toString();
    }


    /**
     * 构建一个页首HTML
     *
     * @param strTitle1  顶部第一行标题
     * @param strTitle2  顶部第二行标题
     * @param strIconURL 图标URL
     * @return 表单标题内容
     */
    private static String buildTitleHtml(String strTitle1, String strTitle2, String strIconURL) {

        // Places the two titles between fixed fragments without escaping them, so callers must
        // pass text that is already suitable for markup.
        StringBuilder sbHTML = new StringBuilder();

        if (strIconURL.length() <= 0) {
            strIconURL = new StringBuilder().append(Domain.getWebSitePath()).append(PrintUtil.ALLATORIxDEMO("")).toString();
        }

        sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));
        sbHTML.append(PrintUtil.ALLATORIxDEMO(""));

        //第一行标题
        sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(strTitle1).append(PrintUtil.ALLATORIxDEMO("")).toString());
        //第二行标题
        sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(strTitle2).append(PrintUtil.ALLATORIxDEMO("")).toString());

        sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));
        sbHTML.append(PrintUtil.ALLATORIxDEMO(""));

        //返回内容
        return sbHTML.toString();

    }

    /**
     * 生成指定的功能项的HTML信息
     *
     * @param strIDArr 功能项编号列表
     * @param funColl  功能项集合
     * @return 功能项HTML内容
     */
    private static String buildFunItemsHtml(String strIDArr, FrmFunItemColl funColl) {
        StringBuilder sbHTML = new StringBuilder();

        // The id list is split by ConvertUtil.toStringColl. Each id is handled in order, so the
        // output follows the configured sequence.
        StringCollection iIDColl = ConvertUtil.toStringColl(strIDArr);

        for (Integer i = 0; i < iIDColl.size(); i++) {
            String strFunItemID = iIDColl.get(i);
            // Two pairs of reserved ids produce fixed markup instead of a function item, and the
            // function collection is not consulted for them.
            if (strFunItemID.equals(PrintUtil.ALLATORIxDEMO("")) || strFunItemID.equals(ImportDataAction.ALLATORIxDEMO(""))) {
                sbHTML.append(PrintUtil.ALLATORIxDEMO(""));
            } else if (strFunItemID.equals(ImportDataAction.ALLATORIxDEMO("")) || strFunItemID.equals(PrintUtil.ALLATORIxDEMO(""))) {
                sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));
            } else {
                // Any other id is looked up in the function collection. Unknown ids add nothing.
                FrmFunItem oItem = funColl.get(strFunItemID);

                if (oItem != null) {
                    // The show mode is lowercased, and an empty mode counts as showing both the
                    // icon and the title.
                    String showMode = oItem.getShowMode().toLowerCase();
                    // The icon shows only for an empty mode or one of two fixed modes, and only
                    // when the item has an icon URL.
                    boolean isShowIcon = (showMode.equals("") || showMode.equals(PrintUtil.ALLATORIxDEMO("")) || showMode.equals(ImportDataAction.ALLATORIxDEMO(""))) && (oItem.getIconURL().length() > 0);
                    // The title uses its own pair of fixed modes, and it does not depend on the
                    // icon URL.
                    boolean isShowTitle = (showMode.equals("") || showMode.equals(PrintUtil.ALLATORIxDEMO("")) || showMode.equals(ImportDataAction.ALLATORIxDEMO("")));

                    // The function id and the tooltip open the item markup.
                    sbHTML.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(oItem.getFunId()).append(ImportDataAction.ALLATORIxDEMO("")).append(oItem.getToolTip()).append(PrintUtil.ALLATORIxDEMO("")).toString());
                    sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));
                    sbHTML.append(PrintUtil.ALLATORIxDEMO(""));

                    // A hidden part gets a fixed fragment at the flag position; a shown part gets
                    // nothing there. The icon path is resolved through Domain.addSiteURLToFileName
                    // either way.
                    sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(isShowIcon ? "" : PrintUtil.ALLATORIxDEMO("")).append(ImportDataAction.ALLATORIxDEMO("")).append(Domain.addSiteURLToFileName(oItem.getIconURL())).append(PrintUtil.ALLATORIxDEMO("")).toString());
                    sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(isShowTitle ? "" : PrintUtil.ALLATORIxDEMO("")).append(ImportDataAction.ALLATORIxDEMO("")).append(oItem.getFunTitle()).append(PrintUtil.ALLATORIxDEMO("")).toString());

                    sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));
                    sbHTML.append(PrintUtil.ALLATORIxDEMO(""));

                    sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));
                }
            }
        }

        //返回内容
        return sbHTML.toString();

    }

    /**
     * 构建指定的功能项的HTML信息
     *
     * @param strIDArr 功能项编号列表
     * @param funColl  功能项集合
     * @return 功能按钮HTML内容
     */
    private static String buildFunButtonsHtml(String strIDArr, FrmFunItemColl funColl) {
        // Works like buildFunItemsHtml but for buttons: one pair of reserved ids, and no show
        // mode.
        StringBuilder sbHTML = new StringBuilder();

        StringCollection iIDColl = ConvertUtil.toStringColl(strIDArr);

        for (Integer i = 0; i < iIDColl.size(); i++) {
            String strFunItemID = iIDColl.get(i);
            // Only this pair of ids produces fixed markup; every other id is looked up as a
            // function.
            if (strFunItemID.equals(PrintUtil.ALLATORIxDEMO("")) || strFunItemID.equals(ImportDataAction.ALLATORIxDEMO(""))) {
                sbHTML.append(PrintUtil.ALLATORIxDEMO(""));
            } else {
                FrmFunItem oItem = funColl.get(strFunItemID);

                if (oItem != null) {
                    // The icon is shown only when the item has an icon URL. Otherwise an empty URL
                    // is written.
                    boolean isShowIcon = oItem.getIconURL().length() > 0;
                    String strIconURL = "";

                    if (isShowIcon) {
                        strIconURL = Domain.addSiteURLToFileName(oItem.getIconURL());
                    }

                    // The function id, the tooltip and the resolved icon URL go into the opening
                    // markup in that order.
                    sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(oItem.getFunId()).append(PrintUtil.ALLATORIxDEMO("")).append(oItem.getToolTip()).append(ImportDataAction.ALLATORIxDEMO("")).append(strIconURL).append(PrintUtil.ALLATORIxDEMO("")).toString());
                    sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));
                    sbHTML.append(PrintUtil.ALLATORIxDEMO(""));

                    // The button title is written inside its own fixed fragments.
                    sbHTML.append(new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(oItem.getFunTitle()).append(PrintUtil.ALLATORIxDEMO("")).toString());

                    sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));
                    sbHTML.append(PrintUtil.ALLATORIxDEMO(""));

                    sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));
                }
            }
        }

        //返回内容
        return sbHTML.toString();

    }

    /**
     * Public helper for dialogs. It builds a title block with only the first title, passing an
     * empty second title and an empty icon.
     */
    public static String renderDlgTitleHtml(String strTitle) {
        return buildTitleHtml(strTitle, "", "");
    }

    /**
     * 构建关联关系导航HTML
     *
     * @param oEntInfo 实体信息结构
     * @param oFrm     表单数据结构
     * @return 关联关系导航内容
     */
    private static String buildRelNavHtml(EntInfo oEntInfo, InfoForm oFrm) {
        // Collects navigation entries for relations whose source entity points at this entity. The
        // outer wrapper is added only when any entry was produced.
        StringBuilder sbHTML = new StringBuilder();

        if (oFrm != null) {
            //逐个添加关联关系导航
            List oSrcRelInfoColl = oEntInfo.getSrcRelInfoList();

            // Sorted with SrcRelInfoComparator before the loop, so entries appear in that
            // comparator's order, not in stored order.
            Collections.sort(oSrcRelInfoColl, new SrcRelInfoComparator());

            for (Integer j = 0; j < oSrcRelInfoColl.size(); j++) {
                // The list is raw, so each element is cast to EntRelInfo.
                EntRelInfo oRelInfo = (EntRelInfo) oSrcRelInfoColl.get(j);

                EntInfo oSrcEntInfo = oRelInfo.getSrcEntInfo();

                EntAttrInfo oSrcEntAttrInfo = oRelInfo.getSrcEntAttrInfo();

                //导航项目绑定字段数据
                String strShowMode = oRelInfo.getRelNavShowMode().toLowerCase();

                // The source attribute id becomes the bound field of the entry.
                String strSrcEntAttrID = oSrcEntAttrInfo.getAttrId();

                String strNavLabel = "";

                // The label depends on the lowercased show mode: a custom label, the source entity
                // name, or its collection name. An empty or unknown mode leaves the label empty,
                // and the relation is skipped.
                if (!strShowMode.equals("")) {
                    if (strShowMode.equals(ImportDataAction.ALLATORIxDEMO(""))) {
                        //获取导航条的名称
                        strNavLabel = oRelInfo.getRelNavLabel().trim();

                        // A blank custom label falls back to the source entity name, so this mode
                        // still yields an entry.
                        if (strNavLabel.length() <= 0) {
                            //自定义名称为空采用源实体名称
                            strNavLabel = oSrcEntInfo.getEntName();
                        }
                    } else if (strShowMode.equals(PrintUtil.ALLATORIxDEMO(""))) {
                        //获取源实体名称
                        strNavLabel = oSrcEntInfo.getEntName();

                    } else if (strShowMode.equals(ImportDataAction.ALLATORIxDEMO(""))) {

                        // The collection name can itself be empty, and then the relation adds no
                        // entry.
                        strNavLabel = oSrcEntInfo.getEntCollName();
                    }
                }

                //如果导航显示标签不为空才添加
                if (strNavLabel.length() > 0) {
                    // The lowercased type of the source attribute chooses the destination-key and
                    // mapping rules below.
                    String strFldType = oSrcEntAttrInfo.getDataType().toLowerCase();

                    //构造属性关系编号
                    String strAttrRelId = oRelInfo.getRelId().replace(PrintUtil.ALLATORIxDEMO(""), ImportDataAction.ALLATORIxDEMO(""));

                    //获取限制条件
                    String strRestriction = oRelInfo.getRelNavRestriction().trim();
                    // Relation entries carry their own fixed batch-update command.
                    String strBatUpCmd = PrintUtil.ALLATORIxDEMO("");
                    //目的实体外键
                    String strDestEntPkAttr = "";

                    String strHref;

                    //设置导航链接
                    //获取表单编号
                    String strFrmInfoIDForSwitch = oRelInfo.getRelNavFormId();

                    // A null or empty relation form id is replaced by a fixed default id.
                    if ((strFrmInfoIDForSwitch == null) || (strFrmInfoIDForSwitch.length() <= 0)) {
                        strFrmInfoIDForSwitch = ImportDataAction.ALLATORIxDEMO("");
                    }

                    // The link points at the source entity's form, built from the site path and
                    // fixed segments.
                    strHref = new StringBuilder().append(Domain.getWebSitePath()).append(PrintUtil.ALLATORIxDEMO("")).append(oSrcEntInfo.getEntId()).append(ImportDataAction.ALLATORIxDEMO("")).append(strFrmInfoIDForSwitch).append(PrintUtil.ALLATORIxDEMO("")).toString();


                    // A non-empty restriction is wrapped in fixed text. A fixed suffix is then
                    // appended in all cases, so even an empty restriction becomes non-empty.
                    if (strRestriction.length() > 0) {
                        strRestriction = new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(strRestriction).append(PrintUtil.ALLATORIxDEMO("")).toString();
                    }

                    strRestriction = strRestriction + ImportDataAction.ALLATORIxDEMO("");


                    // The destination key is the source attribute id plus a fixed suffix for one
                    // type. For another type, the target foreign-key id is also included when it
                    // exists.
                    if (strFldType.equals(PrintUtil.ALLATORIxDEMO(""))) {
                        strDestEntPkAttr = new StringBuilder().append(oSrcEntAttrInfo.getAttrId()).append(ImportDataAction.ALLATORIxDEMO("")).toString();
                    } else if (strFldType.equals(PrintUtil.ALLATORIxDEMO(""))) {
                        //外关键字段
                        EntAttrInfo oDestEntPkAttr = oRelInfo.getTargetEntFKAttrInfo();

                        // Without a target foreign-key attribute, a fixed fallback replaces the
                        // destination key.
                        if (oDestEntPkAttr != null) {
                            strDestEntPkAttr = new StringBuilder().append(oSrcEntAttrInfo.getAttrId()).append(ImportDataAction.ALLATORIxDEMO("")).append(oDestEntPkAttr.getAttrId()).append(PrintUtil.ALLATORIxDEMO("")).toString();
                        } else {
                            strDestEntPkAttr = ImportDataAction.ALLATORIxDEMO("");
                        }
                    }


                    //设置关联参数
                    XListHash oHash = oRelInfo.getAttrMaps().toHas();

                    // The mapping key stays empty when the type matches neither branch below. An
                    // entry under that empty key is still added if absent.
                    String strAttrMapsKey = "";
                    String strAttrMapsValue = PrintUtil.ALLATORIxDEMO("");

                    //没有对应的映射关联参数时添加一个映射
                    if (strFldType.equals(ImportDataAction.ALLATORIxDEMO(""))) {
                        // For this type, the source attribute id maps to the fixed default value.
                        strAttrMapsKey = oSrcEntAttrInfo.getAttrId();
                    } else if (strFldType.equals(PrintUtil.ALLATORIxDEMO(""))) {
                        EntAttrInfo oDestEntPkAttr = oRelInfo.getTargetEntFKAttrInfo();

                        // When a target foreign key exists, the value wraps its id in fixed text.
                        // Otherwise the key keeps the default value.
                        if (oDestEntPkAttr != null) {
                            strAttrMapsKey = oSrcEntAttrInfo.getAttrId();
                            strAttrMapsValue = new StringBuilder().append(ImportDataAction.ALLATORIxDEMO("")).append(oDestEntPkAttr.getAttrId()).append(PrintUtil.ALLATORIxDEMO("")).toString();
                        } else {
                            strAttrMapsKey = oSrcEntAttrInfo.getAttrId();
                        }
                    }

                    // Configured mappings win, and the default is stored only when the key is
                    // absent.
                    if (!oHash.containsKey(strAttrMapsKey)) {
                        oHash.put(strAttrMapsKey, strAttrMapsValue);
                    }

                    //XML参数
                    String strData = ConvertUtil.toString(oHash);

                    //构造导航节点XML
                    sbHTML.append(StringUtil.format(ImportDataAction.ALLATORIxDEMO(""),
                            strAttrRelId, strSrcEntAttrID, strNavLabel, strFldType, strBatUpCmd, ConvertUtil.StringToXMLString(strRestriction), strHref, ConvertUtil.StringToXMLString(strDestEntPkAttr), ConvertUtil.StringToXMLString(strData)));
                }
            }
        }

        String strNavHTML = "";

        if (sbHTML.length() > 0) {
            // The collected entries are wrapped in fixed opening and closing fragments.
            strNavHTML = new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(sbHTML.toString()).append(ImportDataAction.ALLATORIxDEMO("")).toString();
        }

        return strNavHTML;
    }

    //生成状态栏
    private static String buildStateBarHtml(EntInfo oEntInfo, InfoForm oFrm) {
        // Returns an empty string when the status bar is hidden.
        StringBuilder sbHTML = new StringBuilder();

        if (oFrm.getStateBar().getIsVisible()) {
            sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));
            sbHTML.append(PrintUtil.ALLATORIxDEMO(""));
            sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));

            FrmStateBarItemColl iStateItemColl = oFrm.getStateBar().getStateItems();
            // Each status item is formatted with its id, width and alignment, in collection order,
            // and a fixed separator follows each one.
            for (Integer k = 0; k < iStateItemColl.size(); k++) {
                FrmStateBarItem oStateBarItem = iStateItemColl.get(k.intValue());
                sbHTML.append(String.format(PrintUtil.ALLATORIxDEMO(""), oStateBarItem.getItemId(), oStateBarItem.getWidth(), oStateBarItem.getAlign()));
                sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));
            }

            sbHTML.append(PrintUtil.ALLATORIxDEMO(""));
            sbHTML.append(ImportDataAction.ALLATORIxDEMO(""));

            sbHTML.append(PrintUtil.ALLATORIxDEMO(""));
        }

        return sbHTML.toString();
    }

    //生成表单区Html
    private static String buildFormPagesHtml(EntInfo oEntInfo, InfoForm oFrm) {
        // Wraps the rendered form in fixed fragments. The opening fragment carries whether the
        // form has no pages.
        StringBuilder sbHTML = new StringBuilder();

        //是否没有表单页
        boolean isDefForm = (oFrm.getFormPages().size() <= 0);

        // isDefForm is true when the form has zero pages. For example, a form with no pages writes
        // the converted value of true.
        sbHTML.append(new StringBuilder().append(PrintUtil.ALLATORIxDEMO("")).append(ConvertUtil.toString(isDefForm)).append(ImportDataAction.ALLATORIxDEMO("")).toString());

        if (oFrm != null) {
            //构建此表单中的HTML
            String formHtml = RenderFormUtil.renderInfoForm(oEntInfo, oFrm);
            // The field markup comes entirely from RenderFormUtil.renderInfoForm and is appended
            // unchanged.
            sbHTML.append(formHtml);
        }

        sbHTML.append(PrintUtil.ALLATORIxDEMO(""));

        return sbHTML.toString();
    }

}
