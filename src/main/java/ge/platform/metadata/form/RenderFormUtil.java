/*
 * Builds markup strings for entity forms and detail lists from metadata. renderInfoForm walks the
 * form's base sections and then its pages. renderSections places each section's cells on a grid
 * built by buildSectionGrid, which uses addGridRow, locateFreeCell and isCellFree to work around
 * column and row spans, and it asks formatFieldControl for each control. renderDetailList writes a
 * list header and passes the column tree to renderColumns, which recurses through nested columns
 * and formats each one with formatListColumn. Literal markup pieces are fetched through
 * DictAction.decode or ActionBase.decode and filled in with StringUtil.format, and the class keeps
 * no fields, so the public methods can be called in any order.
 */
package ge.platform.metadata.form;

import ge.platform.ActionBase;
import ge.platform.sys.dict.action.DictAction;

import java.util.Map;

import xos.ConvertUtil;
import xos.StringUtil;
import xos.domain.Domain;
import xos.lang.XArrayList;
import xos.lang.XHashBase;
import xos.metadata.schema.EntAttrInfo;
import xos.metadata.schema.EntInfo;
import xos.metadata.schema.entity.form.info.InfoForm;
import xos.metadata.schema.entity.form.info.InfoFormCell;
import xos.metadata.schema.entity.form.info.InfoFormPage;
import xos.metadata.schema.entity.form.info.InfoFormPageColl;
import xos.metadata.schema.entity.form.info.InfoFormSection;
import xos.metadata.schema.entity.form.info.InfoFormSectionColl;
import xos.metadata.schema.entity.form.list.ListFormColumn;
import xos.metadata.schema.entity.form.list.ListFormColumnColl;

/**
 * Holds only static methods and no fields, so each result depends on the arguments and the Domain
 * helpers called, never on earlier calls.
 */
public final class RenderFormUtil {
    /**
     * 格式化字段控件
     * @param strPrefixCtrlID 前缀控件ID
     * @param strAttrId 属性标识
     * @param oAttr 字段信息
     * @param bIsRequire 是否必填
     * @param bIsVisible 是否显示
     * @param bIsReadonly 是否只读
     * @param bIsEnableEdit 是否启用编辑
     * @param strCssName 样式
     * @return 控件输出
     */
    private static String formatFieldControl(String strPrefixCtrlID, String strAttrId,
            EntAttrInfo oAttr, boolean bIsRequire, boolean bIsVisible, boolean bIsReadonly,
            boolean bIsEnableEdit, String strCssName) {
        // The result collects in strCtrlTemp. When oAttr is null nothing is assigned, and the
        // method returns an empty string.
        StringBuilder sb = new StringBuilder();
        String strCtrlTemp = "";
        if (oAttr != null) {
            // A field whose editing is disabled is always rendered read-only, whatever bIsReadonly
            // says. The override only changes the local parameter, so the caller's value is
            // untouched.
            if (!bIsEnableEdit) {
                bIsReadonly = true;
            }
            // The control id is the prefix, if there is one, followed by the attribute id with one
            // decoded substring replaced by another. Both branches apply the same replacement, so
            // an empty prefix gives just the rewritten attribute id. strPrefixCtrlID must be
            // non-null, because its length is read.
            String strCtrlID = "";
            if (strPrefixCtrlID.length() > 0) {
                strCtrlID = strPrefixCtrlID
                        + strAttrId.replace(DictAction.decode(""), ActionBase.decode(""));
            } else {
                strCtrlID = strAttrId.replace(DictAction.decode(""), ActionBase.decode(""));
            }
            // Edit type and data type are lower-cased once here, and every later test compares
            // these lower-cased values. getAttrView(), getEditType() and getDataType() must all
            // return non-null values, since they are dereferenced straight away.
            String strEditType = oAttr.getAttrView().getEditType().toLowerCase();
            String strDataType = oAttr.getDataType().toLowerCase();
            // dwLen is the declared data length. Only the templates whose arguments start with id,
            // attribute id and length receive it.
            Long dwLen = oAttr.getDataLength();
            // One template is chosen per edit type, and the first test that matches wins. This
            // group passes id, attribute id, length, max, min, default, required, read-only,
            // visible, enum list, tip and CSS name in that order, so each template's placeholders
            // must follow the same order. Free-text values go through
            // ConvertUtil.StringToXMLString, while ids, numbers and flags are passed as they are.
            if (strEditType.equals(DictAction.decode(""))) {
                strCtrlTemp = StringUtil.format(
                        ActionBase.decode(""),
                        strCtrlID, strAttrId, dwLen,
                        oAttr.getMaxValue(), oAttr.getMinValue(),
                        oAttr.getDefaultValue(), bIsRequire, bIsReadonly,
                        bIsVisible, ConvertUtil.StringToXMLString(oAttr.getEnumKeyValue()),
                        ConvertUtil.StringToXMLString(oAttr.getTip()), ConvertUtil.StringToXMLString(strCssName));
            } else if (strEditType.equals(DictAction.decode(""))) {
                strCtrlTemp = StringUtil.format(
                        ActionBase.decode(""),
                        strCtrlID, strAttrId, dwLen,
                        oAttr.getMaxValue(), oAttr.getMinValue(),
                        oAttr.getDefaultValue(), bIsRequire, bIsReadonly,
                        bIsVisible, ConvertUtil.StringToXMLString(oAttr.getEnumKeyValue()),
                        ConvertUtil.StringToXMLString(oAttr.getTip()), ConvertUtil.StringToXMLString(strCssName));
            } else if (strEditType.equals(DictAction.decode(""))) {
                strCtrlTemp = StringUtil.format(
                        ActionBase.decode(""),
                        strCtrlID, strAttrId, dwLen,
                        oAttr.getMaxValue(), oAttr.getMinValue(),
                        oAttr.getDefaultValue(), bIsRequire, bIsReadonly,
                        bIsVisible, ConvertUtil.StringToXMLString(oAttr.getEnumKeyValue()),
                        ConvertUtil.StringToXMLString(oAttr.getTip()), ConvertUtil.StringToXMLString(strCssName));
            } else if (strEditType.equals(DictAction.decode(""))) {
                // A second argument layout starts here. The default value follows the two ids
                // directly, the three flags come next, then tip and CSS name, and max and min move
                // to the end. Templates used with this layout must number their placeholders to
                // match.
                strCtrlTemp = StringUtil.format(
                        ActionBase.decode(""),
                        strCtrlID, strAttrId, oAttr.getDefaultValue(),
                        bIsRequire, bIsReadonly, bIsVisible,
                        ConvertUtil.StringToXMLString(oAttr.getTip()), ConvertUtil.StringToXMLString(strCssName),
                        oAttr.getMaxValue(), oAttr.getMinValue());
            } else if (strEditType.equals(DictAction.decode(""))) {
                strCtrlTemp = StringUtil.format(
                        ActionBase.decode(""),
                        strCtrlID, strAttrId, oAttr.getDefaultValue(),
                        bIsRequire, bIsReadonly, bIsVisible,
                        ConvertUtil.StringToXMLString(oAttr.getTip()), ConvertUtil.StringToXMLString(strCssName),
                        oAttr.getMaxValue(), oAttr.getMinValue());
            } else if (strEditType.equals(DictAction.decode(""))) {
                strCtrlTemp = StringUtil.format(
                        ActionBase.decode(""),
                        strCtrlID, strAttrId, oAttr.getDefaultValue(),
                        bIsRequire, bIsReadonly, bIsVisible,
                        ConvertUtil.StringToXMLString(oAttr.getTip()), ConvertUtil.StringToXMLString(strCssName),
                        oAttr.getMaxValue(), oAttr.getMinValue());
            } else if (strEditType.equals(DictAction.decode(""))) {
                strCtrlTemp = StringUtil.format(
                        ActionBase.decode(""),
                        strCtrlID, strAttrId, oAttr.getDefaultValue(),
                        bIsRequire, bIsReadonly, bIsVisible,
                        ConvertUtil.StringToXMLString(oAttr.getTip()), ConvertUtil.StringToXMLString(strCssName),
                        oAttr.getMaxValue(), oAttr.getMinValue());
            } else if (strEditType.equals(DictAction.decode(""))) {
                // Same layout as the first group but without the enum list. Using a template from
                // that group here would shift tip and CSS name back by one slot.
                strCtrlTemp = StringUtil.format(
                        ActionBase.decode(""),
                        strCtrlID, strAttrId, dwLen,
                        oAttr.getMaxValue(), oAttr.getMinValue(),
                        oAttr.getDefaultValue(), bIsRequire, bIsReadonly,
                        bIsVisible, ConvertUtil.StringToXMLString(oAttr.getTip()),
                        ConvertUtil.StringToXMLString(strCssName));
            } else if (strEditType.equals(DictAction.decode(""))) {
                strCtrlTemp = StringUtil.format(
                        ActionBase.decode(""),
                        strCtrlID, strAttrId, dwLen,
                        oAttr.getMaxValue(), oAttr.getMinValue(),
                        oAttr.getDefaultValue(), bIsRequire, bIsReadonly,
                        bIsVisible, ConvertUtil.StringToXMLString(oAttr.getEnumKeyValue()),
                        ConvertUtil.StringToXMLString(oAttr.getTip()), ConvertUtil.StringToXMLString(strCssName));
            } else if (strEditType.equals(DictAction.decode(""))) {
                // Shortest text layout: ids, length, default, the three flags, tip and CSS name.
                // Max, min and the enum list are not passed.
                strCtrlTemp = StringUtil.format(
                        ActionBase.decode(""),
                        strCtrlID, strAttrId, dwLen,
                        oAttr.getDefaultValue(), bIsRequire, bIsReadonly,
                        bIsVisible, ConvertUtil.StringToXMLString(oAttr.getTip()), ConvertUtil.StringToXMLString(strCssName));
            } else if (strEditType.equals(DictAction.decode(""))
                    || strEditType.equals(ActionBase.decode(""))) {

                // Selection branch, matched by either of two edit types. It writes the control's
                // opening fragment with the default value, flags, view settings and a relation
                // descriptor. Then it adds one option fragment per enum entry, then a trailing
                // fragment.
                String strValue = oAttr.getDefaultValue();
                boolean bIsMultiSelect = oAttr.getAttrView().getIsMultiSelect();
                boolean bIsEnableEditText = oAttr.getAttrView().getIsEnableEditText();
                // strSuperRel stays empty, and is passed to the template empty, unless the data
                // type is one of the two tested just below.
                String strSuperRel = "";
                if (strDataType.equals(DictAction.decode(""))
                        || strDataType.equals(ActionBase.decode(""))) {
                    // The descriptor starts with the owning entity's UID and this attribute's UID,
                    // then appends the relation's SQL where clause. For these data types
                    // getEntity() and getRelation() must be non-null.
                    String strParentEntUID = oAttr.getEntity().getEntUID();
                    String strCurrentAttrUID = oAttr.getAttrUID();
                    strSuperRel = StringUtil.format(
                            DictAction.decode(""),
                            strParentEntUID, strCurrentAttrUID);

                    strSuperRel += StringUtil.format(
                            ActionBase.decode(""),
                            ConvertUtil.StringToXMLString(oAttr.getRelation().getRelEntSQLWhere()));

                    // The related entity's id is added only when it resolves. It comes with a
                    // control id made of this control's id between two decoded fragments.
                    EntInfo relEnt = oAttr.getRelEntInfo();
                    if (relEnt != null) {
                        String strRelEntUID = relEnt.getEntId();
                        String strRelEntFormControlID = DictAction.decode("") + strCtrlID
                                + ActionBase.decode("");
                        // This format call has nothing to substitute, so it contributes its
                        // decoded fragment on its own, ahead of the related-entity part.
                        strSuperRel += StringUtil.format(
                                DictAction.decode(""));
                        strSuperRel += StringUtil.format(ActionBase.decode(""), strRelEntUID, strRelEntFormControlID);
                    }
                }

                strCtrlTemp = StringUtil.format(
                        DictAction.decode(""),
                        strCtrlID, strAttrId, strValue, bIsRequire,
                        bIsReadonly, bIsVisible, bIsEnableEditText, bIsMultiSelect,
                        ConvertUtil.StringToXMLString(oAttr.getTip()), ConvertUtil.StringToXMLString(strCssName),
                        strSuperRel);

                // Options come from ConvertUtil.toListHash on the attribute's key/value text. Each
                // entry becomes one option fragment, in the order the returned map iterates. Keys
                // and values are converted with toString, so neither may be null. After the loop a
                // trailing fragment is appended, which follows the options even when there are
                // none.
                XHashBase args = ConvertUtil.toListHash(oAttr.getEnumKeyValue());
                String strKey = "";
                String strValueTemp = "";
                for (Map.Entry<Object, Object> entry : args.entrySet()) {
                    strKey = entry.getKey().toString();
                    strValueTemp = entry.getValue().toString();

                    strCtrlTemp += StringUtil.format(
                            ActionBase.decode(""),
                            strKey, strValueTemp);
                }
                strCtrlTemp += DictAction.decode("");
            } else if (!strEditType.equals(ActionBase.decode(""))
                    && !strEditType.equals(DictAction.decode(""))) {
                // Reached when the edit type equals neither of the two types excluded just above.
                // The remaining types are tested in turn. A type that passes none of the inner
                // tests leaves strCtrlTemp empty, so the method returns an empty string for it.
                if (strEditType.equals(DictAction.decode(""))) {
                    // Same selection layout and relation descriptor as the first selection branch,
                    // but no enum options are written. Only the trailing fragment follows the
                    // opening one.
                    String strValue = oAttr.getDefaultValue();
                    boolean bIsMultiSelect = oAttr.getAttrView().getIsMultiSelect();
                    boolean bIsEnableEditText = oAttr.getAttrView().getIsEnableEditText();
                    String strSuperRel = "";
                    if (strDataType.equals(ActionBase.decode(""))
                            || strDataType.equals(DictAction.decode(""))) {
                        String strParentEntUID = oAttr.getEntity().getEntUID();
                        String strCurrentAttrUID = oAttr.getAttrUID();
                        strSuperRel = StringUtil.format(ActionBase.decode(""),
                                strParentEntUID, strCurrentAttrUID);

                        strSuperRel += StringUtil.format(DictAction.decode(""),
                                ConvertUtil.StringToXMLString(oAttr.getRelation().getRelEntSQLWhere()));

                        EntInfo relEnt = oAttr.getRelEntInfo();
                        if (relEnt != null) {
                            String strRelEntUID = relEnt.getEntId();
                            String strRelEntFormControlID = ActionBase.decode("") + strCtrlID
                                    + DictAction.decode("");
                            strSuperRel += StringUtil.format(ActionBase.decode(""));
                            strSuperRel += StringUtil.format(DictAction.decode(""),
                                    strRelEntUID, strRelEntFormControlID);
                        }
                    }

                    strCtrlTemp = StringUtil.format(ActionBase.decode(""),
                            strCtrlID, strAttrId, strValue, bIsRequire, bIsReadonly,
                            bIsVisible, bIsEnableEditText, bIsMultiSelect,
                            ConvertUtil.StringToXMLString(oAttr.getTip()), ConvertUtil.StringToXMLString(strCssName),
                            strSuperRel);
                    strCtrlTemp += DictAction.decode("");
                } else if (strEditType.equals(ActionBase.decode(""))) {
                    // Another selection-style control with a relation descriptor and no options.
                    // Its templates come from the opposite decoders to those in the previous
                    // branch.
                    String strValue = oAttr.getDefaultValue();
                    boolean bIsMultiSelect = oAttr.getAttrView().getIsMultiSelect();
                    boolean bIsEnableEditText = oAttr.getAttrView().getIsEnableEditText();
                    String strSuperRel = "";
                    if (strDataType.equals(DictAction.decode(""))
                            || strDataType.equals(ActionBase.decode(""))) {
                        String strParentEntUID = oAttr.getEntity().getEntUID();
                        String strCurrentAttrUID = oAttr.getAttrUID();
                        strSuperRel = StringUtil.format(DictAction.decode(""),
                                strParentEntUID, strCurrentAttrUID);

                        strSuperRel += StringUtil.format(ActionBase.decode(""),
                                ConvertUtil.StringToXMLString(oAttr.getRelation().getRelEntSQLWhere()));

                        EntInfo relEnt = oAttr.getRelEntInfo();
                        if (relEnt != null) {
                            String strRelEntUID = relEnt.getEntId();
                            String strRelEntFormControlID = DictAction.decode("")
                                    + strCtrlID + ActionBase.decode("");
                            strSuperRel += StringUtil
                                    .format(DictAction.decode(""));
                            strSuperRel += StringUtil.format(
                                    ActionBase.decode(""),
                                    strRelEntUID, strRelEntFormControlID);
                        }
                    }

                    strCtrlTemp = StringUtil.format(
                            DictAction.decode(""),
                            strCtrlID, strAttrId, strValue, bIsRequire,
                            bIsReadonly, bIsVisible, bIsEnableEditText,
                            bIsMultiSelect, ConvertUtil.StringToXMLString(oAttr.getTip()),
                            ConvertUtil.StringToXMLString(strCssName), strSuperRel);
                    strCtrlTemp += ActionBase.decode("");
                } else if (strEditType.equals(DictAction.decode(""))) {
                    // Selection-style control whose relation descriptor stops after the SQL where
                    // clause. The related entity id and its derived control id are never added
                    // here.
                    String strValue = oAttr.getDefaultValue();
                    boolean bIsMultiSelect = oAttr.getAttrView().getIsMultiSelect();
                    boolean bIsEnableEditText = oAttr.getAttrView().getIsEnableEditText();
                    String strSuperRel = "";
                    if (strDataType.equals(ActionBase.decode(""))
                            || strDataType.equals(DictAction.decode(""))) {
                        String strParentEntUID = oAttr.getEntity().getEntUID();
                        String strCurrentAttrUID = oAttr.getAttrUID();
                        strSuperRel = StringUtil.format(ActionBase.decode(""),
                                strParentEntUID, strCurrentAttrUID);

                        strSuperRel += StringUtil.format(DictAction.decode(""),
                                ConvertUtil.StringToXMLString(oAttr.getRelation().getRelEntSQLWhere()));
                    }

                    strCtrlTemp = StringUtil.format(ActionBase.decode(""),
                            strCtrlID, strAttrId, strValue, bIsRequire, bIsReadonly,
                            bIsVisible, bIsEnableEditText, bIsMultiSelect,
                            ConvertUtil.StringToXMLString(oAttr.getTip()), ConvertUtil.StringToXMLString(strCssName),
                            strSuperRel);
                    strCtrlTemp += DictAction.decode("");
                } else if (strEditType.equals(ActionBase.decode(""))) {
                    // Minimal layout: the two ids, the three flags and the tip only. No default
                    // value, CSS name, length or range is passed.
                    strCtrlTemp = StringUtil
                            .format(DictAction.decode(""),
                                    strCtrlID, strAttrId, bIsRequire, bIsReadonly,
                                    bIsVisible, ConvertUtil.StringToXMLString(oAttr.getTip()));
                } else if (strEditType.equals(ActionBase.decode(""))) {
                    // Same argument list as the previous branch, with its own template.
                    strCtrlTemp = StringUtil
                            .format(DictAction.decode(""),
                                    strCtrlID, strAttrId, bIsRequire, bIsReadonly,
                                    bIsVisible, ConvertUtil.StringToXMLString(oAttr.getTip()));
                } else if (strEditType.equals(ActionBase.decode(""))) {
                    // Built like the first selection branch: a relation descriptor with the
                    // related entity when it resolves, then one option fragment per enum entry,
                    // then a trailing fragment.
                    String strValue = oAttr.getDefaultValue();
                    boolean bIsMultiSelect = oAttr.getAttrView().getIsMultiSelect();
                    boolean bIsEnableEditText = oAttr.getAttrView().getIsEnableEditText();
                    String strSuperRel = "";
                    if (strDataType.equals(DictAction.decode(""))
                            || strDataType.equals(ActionBase.decode(""))) {
                        String strParentEntUID = oAttr.getEntity().getEntUID();
                        String strCurrentAttrUID = oAttr.getAttrUID();
                        strSuperRel = StringUtil.format(DictAction.decode(""),
                                strParentEntUID, strCurrentAttrUID);

                        strSuperRel += StringUtil.format(ActionBase.decode(""),
                                ConvertUtil.StringToXMLString(oAttr.getRelation().getRelEntSQLWhere()));

                        EntInfo relEnt = oAttr.getRelEntInfo();
                        if (relEnt != null) {
                            String strRelEntUID = relEnt.getEntId();
                            String strRelEntFormControlID = DictAction.decode("") + strCtrlID
                                    + ActionBase.decode("");
                            strSuperRel += StringUtil.format(DictAction.decode(""));
                            strSuperRel += StringUtil.format(ActionBase.decode(""),
                                    strRelEntUID, strRelEntFormControlID);
                        }
                    }

                    strCtrlTemp = StringUtil.format(DictAction.decode(""),
                            strCtrlID, strAttrId, strValue, bIsRequire, bIsReadonly,
                            bIsVisible, bIsEnableEditText, bIsMultiSelect,
                            ConvertUtil.StringToXMLString(oAttr.getTip()), ConvertUtil.StringToXMLString(strCssName),
                            strSuperRel);

                    XHashBase args = ConvertUtil.toListHash(oAttr.getEnumKeyValue());
                    String strKey = "";
                    String strValueTemp = "";
                    for (Map.Entry<Object, Object> entry : args.entrySet()) {
                        strKey = entry.getKey().toString();
                        strValueTemp = entry.getValue().toString();

                        strCtrlTemp += StringUtil.format(
                                ActionBase.decode(""),
                                strKey, strValueTemp);
                    }
                    strCtrlTemp += DictAction.decode("");
                } else if (strEditType.equals(ActionBase.decode(""))) {
                    // Selection control with the full relation descriptor but without any option
                    // fragments.
                    String strValue = oAttr.getDefaultValue();
                    boolean bIsMultiSelect = oAttr.getAttrView().getIsMultiSelect();
                    boolean bIsEnableEditText = oAttr.getAttrView().getIsEnableEditText();
                    String strSuperRel = "";
                    if (strDataType.equals(DictAction.decode(""))
                            || strDataType.equals(ActionBase.decode(""))) {
                        String strParentEntUID = oAttr.getEntity().getEntUID();
                        String strCurrentAttrUID = oAttr.getAttrUID();
                        strSuperRel = StringUtil.format(DictAction.decode(""),
                                strParentEntUID, strCurrentAttrUID);

                        strSuperRel += StringUtil.format(ActionBase.decode(""),
                                ConvertUtil.StringToXMLString(oAttr.getRelation().getRelEntSQLWhere()));

                        EntInfo relEnt = oAttr.getRelEntInfo();
                        if (relEnt != null) {
                            String strRelEntUID = relEnt.getEntId();
                            String strRelEntFormControlID = DictAction.decode("") + strCtrlID
                                    + ActionBase.decode("");
                            strSuperRel += StringUtil.format(DictAction.decode(""));
                            strSuperRel += StringUtil.format(ActionBase.decode(""),
                                    strRelEntUID, strRelEntFormControlID);
                        }
                    }

                    strCtrlTemp = StringUtil.format(DictAction.decode(""),
                            strCtrlID, strAttrId, strValue, bIsRequire, bIsReadonly,
                            bIsVisible, bIsEnableEditText, bIsMultiSelect,
                            ConvertUtil.StringToXMLString(oAttr.getTip()), ConvertUtil.StringToXMLString(strCssName),
                            strSuperRel);
                    strCtrlTemp += ActionBase.decode("");
                } else if (strEditType.equals(DictAction.decode(""))) {
                    // Uses the first text layout, enum list included.
                    strCtrlTemp = StringUtil.format(
                            ActionBase.decode(""),
                            strCtrlID, strAttrId, dwLen,
                            oAttr.getMaxValue(), oAttr.getMinValue(),
                            oAttr.getDefaultValue(), bIsRequire, bIsReadonly,
                            bIsVisible, ConvertUtil.StringToXMLString(oAttr.getEnumKeyValue()),
                            ConvertUtil.StringToXMLString(oAttr.getTip()),
                            ConvertUtil.StringToXMLString(strCssName));
                } else if (!strEditType.equals(DictAction.decode(""))) {
                    // Catch-all for any remaining type other than the single value tested here. It
                    // uses the same text layout as the previous branch.
                    strCtrlTemp = StringUtil.format(
                            ActionBase.decode(""),
                            strCtrlID, strAttrId, dwLen,
                            oAttr.getMaxValue(), oAttr.getMinValue(),
                            oAttr.getDefaultValue(), bIsRequire, bIsReadonly,
                            bIsVisible, ConvertUtil.StringToXMLString(oAttr.getEnumKeyValue()),
                            ConvertUtil.StringToXMLString(oAttr.getTip()),
                            ConvertUtil.StringToXMLString(strCssName));
                }
            } else {
                // Reached only for the two edit types excluded by the test above. The enum text is
                // passed raw as a single argument instead of being expanded into options.
                // bIsEditTypeMatch tells the template which of the two types it has. The relation
                // descriptor is always empty on this path.
                String strValue = oAttr.getDefaultValue();
                boolean bIsEditTypeMatch = strEditType.equals(ActionBase.decode(""));
                String strSuperRel = "";
                strCtrlTemp = StringUtil.format(DictAction.decode(""),
                        strCtrlID, strAttrId, strValue, bIsRequire, bIsReadonly,
                        bIsVisible, bIsEditTypeMatch, oAttr.getEnumKeyValue(),
                        ConvertUtil.StringToXMLString(oAttr.getTip()), ConvertUtil.StringToXMLString(strCssName),
                        strSuperRel);
                strCtrlTemp += ActionBase.decode("");
            }
        }
        // Nothing beyond strCtrlTemp is added, so the result is the chosen template output or an
        // empty string.
        sb.append(strCtrlTemp);
        return sb.toString();
    }

    /**
     * 格式化字段列
     * @param strAttrId 属性标识
     * @param oAttr 字段信息
     * @param strFieldName 字段名称
     * @param strWidth 宽度
     * @param strAlign 对齐方式
     * @param bIsRequire 是否必填
     * @param bIsVisible 是否显示
     * @param bIsReadonly 是否只读
     * @param bIsShowTotal 是否显示合计
     * @param bIsOrderBy 是否排序
     * @param bIsLocked 是否锁定
     * @param bIsEnableEdit 是否启用编辑
     * @return 列输出
     */
    private static String formatListColumn(String strAttrId,
            EntAttrInfo oAttr, String strFieldName, String strWidth, String strAlign, boolean bIsRequire,
            boolean bIsVisible, boolean bIsReadonly, boolean bIsShowTotal, boolean bIsOrderBy,
            boolean bIsLocked, boolean bIsEnableEdit) {
        // Returns one column fragment. It is full attribute-driven markup when oAttr is present,
        // and a bare fragment from width, name, alignment and lock flag otherwise.
        StringBuilder sb = new StringBuilder();
        String strCtrlTemp = "";
        if (oAttr != null) {
            // An empty field name falls back to the attribute's own name. strFieldName must not be
            // null, since its length is read first.
            if (strFieldName.length() <= 0) {
                strFieldName = oAttr.getAttrName();
            }

            // A read-only column is never editable, even when the list allows editing. For
            // example, bIsEnableEdit true with bIsReadonly true gives false, and true with false
            // stays true.
            bIsEnableEdit = bIsEnableEdit && !bIsReadonly;
            String strEditType = oAttr.getAttrView().getEditType().toLowerCase();
            String strValue = "";
            Long dwLen = oAttr.getDataLength();
            String strDataType = oAttr.getDataType().toLowerCase();
            // For one data type a decoded suffix is appended to the attribute id before anything
            // else reads it. Both the sort key below and the id passed to the template carry the
            // suffix, so this step must stay ahead of them.
            if (strDataType.equals(DictAction.decode(""))) {
                strAttrId += ActionBase.decode("");
            }
            // Unsortable columns pass an empty sort key. Sortable ones pass the (possibly
            // suffixed) attribute id.
            String strOrderKey = "";
            if (bIsOrderBy) {
                strOrderKey = strAttrId;
            }

            // Each edit type maps to a fixed renderer value for the column. The tests run top to
            // bottom and the first match wins. Any type not listed gets the default value from the
            // final branch.
            if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else if (strEditType.equals(DictAction.decode(""))) {
                strValue = ActionBase.decode("");
            } else {
                strValue = DictAction.decode("");
            }
            // Argument order: width, renderer, caption, id, sort key, enum list, length, editable,
            // required, visible, show-total, alignment, locked. The template's placeholders must
            // follow it.
            strCtrlTemp = StringUtil.format(ActionBase.decode(""),
                    strWidth, strValue, strFieldName, strAttrId, strOrderKey,
                    ConvertUtil.StringToXMLString(oAttr.getEnumKeyValue()), dwLen, bIsEnableEdit, bIsRequire, bIsVisible,
                    bIsShowTotal, strAlign, bIsLocked);
            sb.append(strCtrlTemp);
        } else {
            // Without metadata the field name fills both the caption slot and the id slot. No
            // renderer, sort key, length or edit flags are written, only width, alignment and the
            // lock flag.
            sb.append(new StringBuilder(DictAction.decode(""))
                    .append(strWidth).append(ActionBase.decode(""))
                    .append(strFieldName).append(DictAction.decode(""))
                    .append(strFieldName).append(ActionBase.decode(""))
                    .append(strAlign).append(DictAction.decode(""))
                    .append(ConvertUtil.toString(bIsLocked))
                    .append(ActionBase.decode("")).toString());
        }
        return sb.toString();
    }

    /**
     * 渲染列表（框架）
     * @param strAreaID 主区域标识
     * @param rCols 列表列集合
     * @param strPrimaryKeys 主键字段
     * @param strSortFieldID 排序字段
     * @param strSortDirection 排序方向
     * @param bIsEnableEdit 是否启用编辑
     * @param bIsMultiSelect 是否允许多选
     * @param bIsPageNavArea 是否显示导航条
     * @param bIsPageMessArea 是否显示提示信息
     * @param bIsPageTotalArea 是否显示合计条
     * @return 列表输出
     */
    public static String renderDetailList(String strAreaID, ListFormColumnColl rCols, String strPrimaryKeys,
            String strSortFieldID, String strSortDirection, boolean bIsEnableEdit, boolean bIsMultiSelect,
            boolean bIsPageNavArea, boolean bIsPageMessArea, boolean bIsPageTotalArea) {
        // Writes the list frame: a header with the area id, primary keys, sort settings and
        // display flags, then the nested column definitions, then closing fragments.
        StringBuilder sb = new StringBuilder();
        // The paging area counts as present when either the navigation bar or the message area is
        // requested. For example, nav false and message true gives true. The total bar does not
        // affect it.
        boolean bIsValid = (bIsPageMessArea || bIsPageNavArea);
        // The sort direction is reduced to one boolean by comparing its lower-cased form with a
        // single decoded value, so strSortDirection must not be null. The navigation flag is
        // written twice, into two neighbouring slots, and booleans are turned into text with
        // ConvertUtil.toString.
        sb.append(new StringBuilder(DictAction.decode("")).append(strAreaID)
                .append(ActionBase.decode(""))
                .append(strPrimaryKeys).append(DictAction.decode("")).append(strSortFieldID)
                .append(ActionBase.decode(""))
                .append(ConvertUtil.toString((strSortDirection.toLowerCase().equals(DictAction.decode(""))))).append(ActionBase.decode(""))
                .append(ConvertUtil.toString(bIsEnableEdit)).append(DictAction.decode(""))
                .append(ConvertUtil.toString(bIsMultiSelect)).append(ActionBase.decode(""))
                .append(ConvertUtil.toString(bIsValid)).append(DictAction.decode(""))
                .append(ConvertUtil.toString(bIsPageNavArea)).append(ActionBase.decode(""))
                .append(ConvertUtil.toString(bIsPageNavArea)).append(DictAction.decode(""))
                .append(ConvertUtil.toString(bIsPageMessArea)).append(ActionBase.decode(""))
                .append(ConvertUtil.toString(bIsPageTotalArea)).append(DictAction.decode("")).toString());

        // Column definitions sit between an opening and a closing fragment. bIsEnableEdit is
        // passed down so each column can combine it with its own read-only flag.
        sb.append(ActionBase.decode(""));
        sb.append(renderColumns(rCols, bIsEnableEdit));
        sb.append(DictAction.decode(""));

        // Final closing fragment of the list frame.
        sb.append(ActionBase.decode(""));
        return sb.toString(); 
    }

    /**
     * Renders a column collection depth first. Each column's children are rendered by a recursive
     * call before the column itself. They are then written between the column's own fragment and
     * its closing fragment, so the nesting in the output matches the column tree. Recursion ends
     * at columns whose child collection is empty, and getColumns() must not return null.
     */
    private static String renderColumns(ListFormColumnColl rCols, boolean bIsEnableEdit) {
        StringBuilder sb = new StringBuilder();
        String strColName = "";
        String strAttrId = "";
        // bIsRequire is kept as 0 or 1 and turned into a boolean only when it is passed to
        // formatListColumn.
        int bIsRequire = 0;
        String strChildrens = "";

        for (int i = 0; i < rCols.size(); i++) {
            ListFormColumn oColumn = rCols.get(i);
            // The per-column values are reset on every pass, so a required flag or id never
            // carries over from the previous column.
            strColName = "";
            strAttrId = "";
            bIsRequire = 0;
            strChildrens = renderColumns(oColumn.getColumns(), bIsEnableEdit);
            EntAttrInfo oAttr = null;
            strColName = oColumn.getCellName();
            // Columns of the matching cell type take their attribute and required flag from the
            // entity metadata. If no attribute is found, oAttr stays null and strAttrId stays
            // empty, so formatListColumn writes the bare fragment.
            if (oColumn.getCellType().toLowerCase().equals(DictAction.decode(""))) {
                oAttr = oColumn.getAttrInfo();
                if (oAttr != null) {
                    if (oAttr.getIsRequire()) {
                        bIsRequire = 1;
                    }
                    strAttrId = oAttr.getAttrId();
                }
            } else {
                // Any other column gets a temporary attribute built from the column itself: its
                // cell id and name, not required, an empty data type and the column's edit type.
                // The edit type is what steers the renderer choice in formatListColumn.
                strAttrId = oColumn.getCellId();
                oAttr = new EntAttrInfo();
                oAttr.setAttrId(strAttrId);
                oAttr.setAttrName(oColumn.getCellName());
                oAttr.setIsRequire(false);
                oAttr.setDataType("");
                oAttr.getAttrView().setEditType(oColumn.getEditType());
            }
            // Columns are always passed as visible. The read-only, total, sort and lock flags come
            // from the column definition.
            String strTemp = RenderFormUtil.formatListColumn(strAttrId, oAttr, strColName,
                    oColumn.getWidth(), oColumn.getAlign(), (bIsRequire == 1), true, oColumn.getIsReadOnly(),
                    oColumn.getIsShowTotal(), oColumn.getIsOrderBy(), oColumn.getIsLocked(), bIsEnableEdit);
            sb.append(new StringBuilder(strTemp).append(ActionBase.decode("")).toString());
            sb.append(strChildrens);
            sb.append(DictAction.decode(""));
        }
        return sb.toString();
    }

    /**
     * 选择单元格名
     * @param strPrefixCtrlID 前缀控件ID
     * @param strAttrId 属性标识
     * @param strCellName 单元格名
     * @param oAttr 字段信息
     * @return 单元格名
     */
    private static String pickCellName(String strPrefixCtrlID, String strAttrId, String strCellName, EntAttrInfo oAttr) {
        // Returns the cell name as passed in. Callers apply the fallback to the attribute name
        // before calling.
        return strCellName;
    }

    /**
     * 渲染分组信息
     * @param entInfo 实体
     * @param oFrm 表单
     * @param oSecColl 分组集合
     * @return 分组输出
     */
    private static String renderSections(EntInfo entInfo, InfoForm oFrm, InfoFormSectionColl oSecColl) {
        // Writes each section in collection order: an outer wrapper with an optional title, a
        // column header sized by the layout, then the rows of the cell grid. The output of all
        // sections is concatenated.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < oSecColl.size(); i++) {
            InfoFormSection oSection = oSecColl.get(i);
            String strPrefixCtrlID = "";
            // strSectID names the section's wrapper and is the stem of every row id written below.
            String strSectID = "";
            if (strPrefixCtrlID != null && strPrefixCtrlID.length() > 0) {
                strSectID = strPrefixCtrlID + ActionBase.decode("") + oSection.getSectionId();
            } else {
                strSectID = oSection.getSectionId();
            }
            StringBuilder slist = new StringBuilder();
            StringBuilder slist1 = new StringBuilder();
            sb.append(new StringBuilder(DictAction.decode("")).append(strSectID).append(ActionBase.decode("")).toString()); // 分组（分区域）渲染
            // The title is optional. When shown, one of two decoded fragments chooses whether a
            // separator line is drawn, and the section id is passed again as the third argument.
            if (oSection.getIsShowSecName()) {
                sb.append(StringUtil.format(DictAction.decode(""),
                        oSection.getSectionName(), oSection.getIsShowSecLine() ? 
                        ActionBase.decode("") : DictAction.decode(""), strSectID));
            }
            sb.append(ActionBase.decode("")); // 分组（分区域）渲染
            sb.append(StringUtil.format(DictAction.decode(""), strSectID));

            // There are two label modes: a label column beside each control, or a label row above
            // each row of controls. Both require getIsShowLabel(). If the mode matches neither
            // test, labels get no slot of their own and are not written at all.
            boolean bIsShowLabelTD = false;
            if (oSection.getIsShowLabel() && oSection.getShowLabelMode().toLowerCase().equals(ActionBase.decode(""))) {
                bIsShowLabelTD = true;// '是否显示单独的标签列
            }
            boolean bIsShowLabelTR = false;
            if (oSection.getIsShowLabel() && oSection.getShowLabelMode().toLowerCase().equals(DictAction.decode(""))) {
                bIsShowLabelTR = true;// '是否显示单独的标签行
            }
            // The layout type decides how many logical columns the grid has. Matching uses its
            // lower-cased form.
            String strLayoutType = oSection.getLayoutType().toLowerCase();
            // ' 布局
            sb.append(ActionBase.decode(""));

            // iColumnNum is the number of logical cell columns. Each layout's header writes one
            // control column per logical column. In label-column mode each control column is
            // preceded by a label column of the section's label width, so the physical header has
            // twice as many columns.
            int iColumnNum = 0;

            // The first three layout types all give two columns and differ only in the header
            // fragments they write.
            if (strLayoutType.equals(DictAction.decode(""))) {
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(ActionBase.decode("")).append(oSection.getLabelWidth())
                            .append(DictAction.decode("")).toString());
                }
                sb.append(ActionBase.decode(""));
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(DictAction.decode("")).append(oSection.getLabelWidth())
                            .append(ActionBase.decode("")).toString());
                }
                sb.append(DictAction.decode(""));
                iColumnNum = 2;
            } else if (strLayoutType.equals(ActionBase.decode(""))) {
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(DictAction.decode("")).append(oSection.getLabelWidth())
                            .append(ActionBase.decode("")).toString());
                }
                sb.append(DictAction.decode(""));
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(ActionBase.decode("")).append(oSection.getLabelWidth())
                            .append(DictAction.decode("")).toString());
                }
                sb.append(ActionBase.decode(""));
                iColumnNum = 2;
            } else if (strLayoutType.equals(DictAction.decode(""))) {
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(ActionBase.decode("")).append(oSection.getLabelWidth())
                            .append(DictAction.decode("")).toString());
                }
                sb.append(ActionBase.decode(""));
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(DictAction.decode("")).append(oSection.getLabelWidth())
                            .append(ActionBase.decode("")).toString());
                }
                sb.append(DictAction.decode(""));
                iColumnNum = 2;
            } else if (strLayoutType.equals(ActionBase.decode(""))) {
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(DictAction.decode("")).append(oSection.getLabelWidth())
                            .append(ActionBase.decode("")).toString());
                }
                sb.append(DictAction.decode(""));
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(ActionBase.decode("")).append(oSection.getLabelWidth())
                            .append(DictAction.decode("")).toString());
                }
                sb.append(ActionBase.decode(""));
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(DictAction.decode("")).append(oSection.getLabelWidth())
                            .append(ActionBase.decode("")).toString());
                }
                sb.append(DictAction.decode(""));
                iColumnNum = 3;
            } else if (strLayoutType.equals(ActionBase.decode(""))) {
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(DictAction.decode("")).append(oSection.getLabelWidth())
                            .append(ActionBase.decode("")).toString());
                }
                sb.append(DictAction.decode(""));
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(ActionBase.decode("")).append(oSection.getLabelWidth())
                            .append(DictAction.decode("")).toString());
                }
                sb.append(ActionBase.decode(""));
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(DictAction.decode("")).append(oSection.getLabelWidth())
                            .append(ActionBase.decode("")).toString());
                }
                sb.append(DictAction.decode(""));
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(ActionBase.decode("")).append(oSection.getLabelWidth())
                            .append(DictAction.decode("")).toString());
                }
                sb.append(ActionBase.decode(""));
                iColumnNum = 4;
            } else if (strLayoutType.equals(DictAction.decode(""))) {
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(ActionBase.decode("")).append(oSection.getLabelWidth())
                            .append(DictAction.decode("")).toString());
                }
                sb.append(ActionBase.decode(""));

                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(DictAction.decode("")).append(oSection.getLabelWidth())
                            .append(ActionBase.decode("")).toString());
                }
                sb.append(DictAction.decode(""));

                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(ActionBase.decode("")).append(oSection.getLabelWidth())
                            .append(DictAction.decode("")).toString());
                }
                sb.append(ActionBase.decode(""));

                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(DictAction.decode("")).append(oSection.getLabelWidth())
                            .append(ActionBase.decode("")).toString());
                }
                sb.append(DictAction.decode(""));

                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(ActionBase.decode("")).append(oSection.getLabelWidth())
                            .append(DictAction.decode("")).toString());
                }
                sb.append(ActionBase.decode(""));
                iColumnNum = 5;
            } else if (strLayoutType.equals(DictAction.decode(""))) {
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(ActionBase.decode("")).append(oSection.getLabelWidth())
                            .append(DictAction.decode("")).toString());
                }
                sb.append(ActionBase.decode(""));

                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(DictAction.decode("")).append(oSection.getLabelWidth())
                            .append(ActionBase.decode("")).toString());
                }
                sb.append(DictAction.decode(""));

                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(ActionBase.decode("")).append(oSection.getLabelWidth())
                            .append(DictAction.decode("")).toString());
                }
                sb.append(ActionBase.decode(""));

                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(DictAction.decode("")).append(oSection.getLabelWidth())
                            .append(ActionBase.decode("")).toString());
                }
                sb.append(DictAction.decode(""));
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(ActionBase.decode("")).append(oSection.getLabelWidth())
                            .append(DictAction.decode("")).toString());
                }
                sb.append(ActionBase.decode(""));
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(DictAction.decode("")).append(oSection.getLabelWidth())
                            .append(ActionBase.decode("")).toString());
                }
                sb.append(DictAction.decode(""));
                iColumnNum = 6;
            } else // '未知布局按1列
            {
                // Any unrecognised layout type falls back to a single column with one optional
                // label column.
                if (bIsShowLabelTD) {
                    sb.append(new StringBuilder(ActionBase.decode("")).append(oSection.getLabelWidth())
                            .append(DictAction.decode("")).toString());
                }
                sb.append(ActionBase.decode(""));
                iColumnNum = 1;
            }
            sb.append (DictAction.decode(""));

            // buildSectionGrid returns rows of grid slots. Only slots marked bShow hold the
            // top-left corner of a cell and produce output. Slots covered by a column span, or
            // never filled because of a row span, are skipped.
            XArrayList arrRows = buildSectionGrid(iColumnNum, oSection);
            // xRow counts grid rows and gives each row a distinct id under the section id. It
            // advances once per grid row, whether or not a label row was also written.
            int xRow = 0, xColumn = 0;
            int iColSpan, iRowSpan;

            for (int iRow = 0; iRow < arrRows.size(); iRow++) {
                XArrayList arrColumns = (XArrayList) arrRows.get(iRow);
                // slist collects this grid row's label row and slist1 its control row. Both are
                // rebuilt for every grid row.
                slist = new StringBuilder();
                slist1 = new StringBuilder();
                if(bIsShowLabelTR){
                    // In label-row mode the label row gets its own id, built the same way as the
                    // control row's id.
                    slist.append (StringUtil.format (ActionBase.decode(""), strSectID + DictAction.decode("") + ConvertUtil.toString(xRow)));
                }
                slist1.append (StringUtil.format(ActionBase.decode(""), strSectID
                        + DictAction.decode("") + ConvertUtil.toString(xRow)));

                for (int iColumn = 0; iColumn < arrColumns.size(); iColumn++) {
                    xColumn = iColumn;
                    FormGridCell lnk = (FormGridCell) arrColumns.get(xColumn);

                    if (lnk.bShow == true) {
                        iColSpan = ConvertUtil.toInt(lnk.oCell.getColSpan());
                        if (iColSpan <= 0) {
                            iColSpan = 1;
                        }

                        iRowSpan = ConvertUtil.toInt(lnk.oCell.getRowSpan());
                        if (iRowSpan <= 0) {
                            iRowSpan = 1;
                        }
                        // Spans below 1 count as 1. Logical spans are then widened to physical
                        // ones. With label rows, each extra logical row also covers a label row,
                        // so a row span of 3 becomes (3-1)*2+1 = 5. With label columns, each extra
                        // logical column also covers a label column, so a column span of 2 becomes
                        // (2-1)*2+1 = 3.
                        if (iRowSpan > 1) {
                            iRowSpan = (iRowSpan - 1) * (bIsShowLabelTR ? 2 : 1) + 1;
                        }
                        if (iColSpan > 1) {
                            iColSpan = (iColSpan - 1) * (bIsShowLabelTD ? 2 : 1) + 1;
                        }

                        // strName starts as the cell's own name. strCtrlTemp receives the rendered
                        // content, which depends on the cell type.
                        String strName = lnk.oCell.getCellName();
                        String strCtrlTemp = "";
                        String strCtrlName = "";
                        EntAttrInfo oAttr = null;
                        String strCellType = lnk.oCell.getCellType().toLowerCase();
                        // A cell with an empty type gets a temporary attribute built from the
                        // cell: its id and name, not required, an empty data type and the cell's
                        // edit type. It is rendered as a visible, editable control that honours
                        // only the cell's read-only flag and CSS name.
                        if (strCellType.equals("") ) {
                            oAttr = new EntAttrInfo();
                            String strAttrId = lnk.oCell.getCellId();
                            oAttr.setAttrId(strAttrId);
                            oAttr.setAttrName(lnk.oCell.getCellName());
                            oAttr.setIsRequire(false);
                            oAttr.setDataType("");
                            oAttr.getAttrView().setEditType(lnk.oCell.getEditType());
                            strName = RenderFormUtil.pickCellName(strPrefixCtrlID, strAttrId,
                                    strName, oAttr);
                            strCtrlTemp = RenderFormUtil
                                    .formatFieldControl(
                                            strPrefixCtrlID,
                                            strAttrId,
                                            oAttr,
                                            oAttr.getIsRequire(),
                                            true,
                                            lnk.oCell.getIsReadOnly(),
                                            true,
                                            lnk.oCell.getCssName());
                        } else if (strCellType
                                .equals(ActionBase.decode(""))) {
                            // An attribute-bound cell uses the entity attribute, and a cell
                            // without a name takes the attribute's name. If getAttrInfo() returns
                            // null, the cell still gets its label and its slot, but the control
                            // content is empty.
                            oAttr = lnk.oCell.getAttrInfo();
                            if (oAttr != null) {
                                String strAttrId = lnk.oCell.getAttrId();
                                if (strName.length() <= 0) {
                                    strName = oAttr.getAttrName();
                                }
                                strName = RenderFormUtil.pickCellName(
                                        strPrefixCtrlID, strAttrId, strName, oAttr);
                                strCtrlTemp = RenderFormUtil
                                        .formatFieldControl(
                                                strPrefixCtrlID,
                                                strAttrId,
                                                oAttr,
                                                oAttr.getIsRequire(),
                                                true,
                                                lnk.oCell.getIsReadOnly(),
                                                true,
                                                lnk.oCell.getCssName());
                            }
                        } else if (strCellType
                                .equals(DictAction.decode(""))) {
                            ActionBase.decode("");
                            // A frame cell takes its URL. A URL that does not start with the
                            // tested prefix is passed through Domain.addSiteURLToFileName first.
                            // The template then receives the cell id, the scrolling setting, one
                            // of two border fragments and the final URL.
                            strCtrlTemp = lnk.oCell.getUrl();
                            if (!(strCtrlTemp
                                    .startsWith(DictAction.decode("")))) {
                                strCtrlTemp = Domain
                                        .addSiteURLToFileName(strCtrlTemp);
                            }
                            strCtrlTemp = StringUtil
                                    .format(ActionBase.decode(""),
                                            lnk.oCell.getCellId(), lnk.oCell
                                                    .getFrameScrolling(),
                                            (lnk.oCell.getIsShowFrameBorder() ? DictAction
                                                    .decode("") : ActionBase.decode("")), strCtrlTemp);
                        } else if (strCellType.equals(DictAction.decode(""))) {
                            // A resource cell loads HTML through Domain.loadResourceHTML when the
                            // lower-cased URL starts with the tested prefix. The first five
                            // characters are dropped, and the rest is split at the first separator
                            // into a package name and a file name, with the separator kept at the
                            // start of the file name. For example, if the separator sits at
                            // position 3, the first three characters form the package name and
                            // everything from position 3 on is the file name.
                            strCtrlTemp = "";
                            String strUrl = lnk.oCell.getUrl();
                            if (strUrl.toLowerCase().startsWith(ActionBase.decode(""))) {
                                String strPackageNameAndFileName = strUrl.substring(5);
                                int iP = strPackageNameAndFileName.indexOf(DictAction.decode(""));
                                if (iP > 0) {
                                    String strPackageName = strPackageNameAndFileName
                                            .substring(0, iP);
                                    String strFileName = strPackageNameAndFileName
                                            .substring(iP);
                                    strCtrlTemp = Domain.loadResourceHTML(
                                            strPackageName, strFileName, true);
                                }
                            }
                            // If nothing was loaded, the URL itself is wrapped between two
                            // fragments instead. That happens when the prefix is missing, when the
                            // separator is missing or is the first character, or when the load
                            // returns null or empty.
                            if (strCtrlTemp == null || strCtrlTemp.length() <= 0) {
                                strCtrlTemp = ActionBase.decode("") + strUrl + DictAction.decode("");
                            }
                        }

                        if (strCtrlName.length() > 0) {
                            strCtrlName = strPrefixCtrlID + strCtrlName
                                    + ActionBase.decode("");
                        }
                        // With a title, label-column mode writes a label cell into the control
                        // row, spanning the cell's physical rows. Label-row mode writes the label
                        // into the label row, spanning the physical columns. Without a title in
                        // label-column mode, the control takes one more column to fill the unused
                        // label slot: a one-column cell gets a span of 2.
                        if (lnk.oCell.getIsShowName()) {// 显示标题

                            if (bIsShowLabelTD) {
                                slist1.append(
                                        StringUtil
                                                .format(DictAction.decode(""),
                                                        strName,
                                                        strCtrlName,
                                                        ConvertUtil.toString(iRowSpan)));
                            } else if (bIsShowLabelTR) {
                                slist.append(StringUtil
                                        .format(ActionBase.decode(""),
                                                strName, strCtrlName, DictAction
                                                        .decode(""), ConvertUtil
                                                        .toString(iColSpan)));
                            }
                        } else if (bIsShowLabelTD) {
                            iColSpan = iColSpan + 1;
                        }
                        // strCellType is reused to hold the finished control cell. An empty height
                        // passes an empty string as the fourth argument, and otherwise the cell's
                        // height is passed.
                        if (lnk.oCell.getHeight().length() <= 0) {
                            strCellType = StringUtil.format(
                                    ActionBase.decode(""), strCtrlTemp, ConvertUtil
                                            .toString(iColSpan), ConvertUtil.toString(iRowSpan), "");
                        } else {
                            strCellType = StringUtil.format(
                                    ActionBase.decode(""), strCtrlTemp, ConvertUtil
                                            .toString(iColSpan), ConvertUtil.toString(iRowSpan), lnk.oCell
                                            .getHeight());
                        }
                        slist1.append (strCellType);
                    }
                }

                // In label-row mode the label row is closed and written before the control row of
                // the same grid row, so labels sit above their controls.
                if (bIsShowLabelTR) {
                    slist.append (DictAction.decode(""));
                }
                slist1.append (ActionBase.decode(""));
                if (bIsShowLabelTR) {// 输出
                    sb.append (slist.toString());
                }
                xRow = xRow + 1;
                sb.append (slist1.toString());
            }
            // Closing fragments for the grid, the layout and the section wrapper, written once per
            // section.
            sb.append (DictAction.decode(""));
            // ' 布局结束
            sb.append (ActionBase.decode(""));
            sb.append (DictAction.decode(""));
        }
        return sb.toString();
    }

    /**
     * Moves mXY to the next slot not covered by a row span, adding grid rows as needed. The very
     * first call, at (0,0), creates row 0. On row 0 the current slot is taken as is, since no
     * earlier row can reach it. On later rows the method steps right past covered slots, and at
     * the end of a row it appends a new row and restarts at column 0. Example with 2 columns: a
     * cell at (0,0) spans 2 rows, a one-row cell sits at (1,0), and mXY is (0,1). Slot (0,1) is
     * covered, so X moves to 1, which is free, and the next cell lands at (1,1).
     */
    private static void locateFreeCell(XArrayList memRowArr, GridPoint mXY, int iColumnNum) {
        if (mXY.Y == 0 && mXY.X == 0) {
            addGridRow(memRowArr, iColumnNum);
        }
        if (mXY.Y > 0) {
            // '前面可能还有被填充了跨行的
            while (true) {
                if (isCellFree(memRowArr, mXY.X, mXY.Y, iColumnNum)) {
                    break;
                }
                mXY.X = mXY.X + 1;
                if (mXY.X >= iColumnNum) {
                    addGridRow(memRowArr, iColumnNum);
                    mXY.Y = mXY.Y + 1;
                    mXY.X = 0;
                }
            }
        }
    }

    /**
     * Checks whether slot (X, Y) is covered by a row span from above. The method scans column X
     * upward from row Y-1 to the nearest slot holding a cell; slots filled by a column span also
     * hold their cell. It reports the slot as taken when that cell's row span, at least 1, exceeds
     * the distance Y - iRow. Example: a cell at row 0 with row span 3 covers row 2, since 3 > 2,
     * but not row 3, since 3 > 3 is false. Slots on row 0 always count as free.
     */
    private static boolean isCellFree(XArrayList memRowArr, int X, int Y, int iColumnNum) {
        boolean bResult = true;
        if (Y > 0) {
            FormGridCell lnk = null;
            int iRow = 0;
            for (iRow = Y - 1; iRow >= 0; iRow--) {
                XArrayList arrColumns = (XArrayList) memRowArr.get(iRow);
                lnk = (FormGridCell) arrColumns.get(X);
                if (lnk.oCell != null) {
                    break;
                }
            }
            if (lnk != null) {
                int mRow = ConvertUtil.toInt(lnk.oCell.getRowSpan());
                if (mRow <= 0) {
                    mRow = 1;
                }
                if (mRow > Y - iRow) {
                    bResult = false;
                    return bResult;
                }
            }
        }
        return bResult;
    }

    /**
     * 渲染实体表单。
     * @param entInfo 实体信息
     * @param oFrm 表单信息
     * @return 表单输出
     */
    public static String renderInfoForm(EntInfo entInfo, InfoForm oFrm) {
        // Base sections are written first inside their own wrapper. Pages follow in a container
        // with one wrapper per page holding its id, name and sections. Each block is left out when
        // its collection is empty, so a form with neither base sections nor pages yields an empty
        // string.
        StringBuilder sb = new StringBuilder();
        if (oFrm.getFormBase().size() > 0) {
            sb.append(ActionBase.decode(""));
            String strReturn = renderSections(entInfo, oFrm, oFrm.getFormBase());
            sb.append(strReturn);
            sb.append(DictAction.decode(""));
        }

        if (oFrm.getFormPages().size() > 0) {
            sb.append(ActionBase.decode(""));

            sb.append(DictAction.decode(""));
            InfoFormPageColl oPageColl = oFrm.getFormPages();
            int i = 0;
            String strReturn = "";
            while (i < oPageColl.size()) {
                InfoFormPage oPage = oPageColl.get(i);
                // Each page wrapper carries the page id and then the page name, and its sections
                // go through the same renderSections path as the base sections.
                sb.append(new StringBuilder(ActionBase.decode(""))
                        .append(oPage.getPageId()).append(DictAction.decode(""))
                        .append(oPage.getPageName()).append(ActionBase.decode("")).toString());

                strReturn = renderSections(entInfo, oFrm, oPage.getSections());
                sb.append(strReturn);
                i = i + 1;
                sb.append(DictAction.decode(""));
            }

            // Closing fragments for the page container, written once after all pages.
            sb.append(ActionBase.decode(""));
            sb.append(DictAction.decode(""));
        }
        return sb.toString();
    }

    /**
     * Appends one row of iColumnNum new FormGridCell slots, which buildSectionGrid later fills.
     * With iColumnNum 0 the row is empty.
     */
    private static void addGridRow(XArrayList memRowArr, int iColumnNum) {
        XArrayList columns = new XArrayList();
        FormGridCell oTd = null;
        for (int iColumn = 0; iColumn < iColumnNum; iColumn++) {
            oTd = new FormGridCell();
            columns.add(oTd);
        }
        memRowArr.add(columns);
    }

    /**
     * 构造区域数据集。
     * @param iColumnNum 列数
     * @param oSec 区域集
     * @return 行集合，每行为单元格集合
     */
    private static XArrayList buildSectionGrid(int iColumnNum, InfoFormSection oSec) {

        // Places the section's cells in order, left to right and top to bottom, into rows of
        // iColumnNum slots. mXY is the next candidate slot, and locateFreeCell moves it past slots
        // covered by row spans. The anchor slot is marked shown and holds the cell; the slots a
        // column span covers also hold the cell but stay unmarked. Trace with 2 columns and cells
        // A (span 1), B (span 2), C (span 1): A goes to (0,0). B goes to (1,0) and is cut to span
        // 1, which ends the row and adds row 1. C goes to (0,1). The result has 2 rows.
        XArrayList memRowArr = new XArrayList();

        FormGridCell oTd = null;
        InfoFormCell oCell = null;
        int iColspan = 0;
        int iC = 0;

        GridPoint mXY = new GridPoint();

        for (int iIndex = 0; iIndex < oSec.getCells().size(); iIndex++) {
            oCell = oSec.getCells().get(iIndex);

            locateFreeCell(memRowArr, mXY, iColumnNum);

            oTd = (FormGridCell) ((XArrayList) memRowArr.get(mXY.Y)).get(mXY.X);
            oTd.bShow = true;
            oTd.oCell = oCell;

            // A column span of 1 or less counts as 1. A larger span is cut at the row end: at X=1
            // in 3 columns, span 4 becomes 3 - 1 = 2.
            iColspan = ConvertUtil.toInt(oCell.getColSpan());
            if (iColspan > 1) {
                if (mXY.X + iColspan > iColumnNum) {
                    iColspan = iColumnNum - mXY.X;
                }
            } else {
                iColspan = 1;
            }

            for (iC = 1; iC < iColspan; iC++) {
                oTd = (FormGridCell) ((XArrayList) memRowArr.get(mXY.Y)).get(mXY.X + iC);
                oTd.oCell = oCell;
            }

            mXY.X += iColspan;
            // Filling the last column starts a new row at once, so the grid can end with an empty
            // row.
            if (mXY.X >= iColumnNum) {
                mXY.Y = mXY.Y + 1;
                mXY.X = 0;
                addGridRow(memRowArr, iColumnNum);
            }
        }

        // That trailing empty row is removed when the last cell finished a row. For example, two
        // one-column cells in 2 columns leave mXY at (0,1), and row 1 is dropped. A section with
        // no cells never calls locateFreeCell, so the result has no rows at all.
        if (mXY.X == 0 && mXY.Y > 0) {
            memRowArr.remove(mXY.Y);
        }
        return memRowArr;
    }

    /**
     * Maps each character by XOR with one of two constants, working from the last character
     * backwards. The last character always uses 0x43, and the constants then alternate. For length
     * 3, indexes 2, 1, 0 use 0x43, 0x65, 0x43. For length 4, indexes 3, 2, 1, 0 use 0x43, 0x65,
     * 0x43, 0x65. The output has the same length as the input.
     */
    public static String decode(String strEncoded) {
        int length = strEncoded.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            chars[i] = (char) (strEncoded.charAt(i) ^ 0x43);
            // Each pass handles two characters. The loop stops once the index before the current
            // one would be negative, which covers odd lengths.
            int iNext = i - 1;
            if (iNext < 0) {
                break;
            }
            i = iNext - 1;
            chars[iNext] = (char) (strEncoded.charAt(iNext) ^ 0x65);
        }

        return new String(chars);
    }

    public static String ALLATORIxDEMO(String s) {
        // Returns its argument unchanged.
        return s;
    }

    public static String decrypt(String s) {
        // Returns its argument unchanged; no mapping is applied.
        return s;
    }
}
