/*
 * Represents one node of a parsed expression tree: an operator in Logic with left and right
 * operands, each either a raw value or a nested FormulaItem. calc evaluates the tree depth-first,
 * resolving nested operands before handing the operator and both results to a caller-supplied
 * CallBack. All operator meaning therefore lives in the callback, not here. toString rebuilds text
 * from the operands, and bBracket adds a leading bracket.
 */
package xos.parse;

import xos.ShellUtil;
import xos.lang.XOSErrorCode;

/**
 * 描述一个表达式项，
 * 表达式项可描述操作（如：加减乘除），
 * 也可描述一个数值，
 * 表达式值，可调用calc进行计算
 */
public class FormulaItem{
	/**操作，可以为空*/
	public String Logic="";
	/**操作类型*/
	public String valType="";
	public Object oLVal=null;
	public Object oRVal=null;
	/**
	 * Set by the parser when this node was reduced at a closing ')', so toString can bracket it.
	 */
	public boolean bBracket=false;

	public interface CallBack{
		public Object calcLogicCallBack(String strLogic,Object prevVal,Object currVal,Object oParam);
	}
	/**
	 * Left is evaluated before right, so the callback always receives already-computed child
	 * results; a null pCallBack throws NullPointerException here.
	 */
	public Object calc(CallBack pCallBack,Object oParam){
		Object oLeftVal=oLVal,oRightVal=oRVal;
		if(oLVal!=null&&oLVal instanceof FormulaItem) oLeftVal=((FormulaItem)oLVal).calc(pCallBack,oParam);
		if(oRVal!=null&&oRVal instanceof FormulaItem) oRightVal=((FormulaItem)oRVal).calc(pCallBack,oParam);
		return pCallBack.calcLogicCallBack(Logic,oLeftVal,oRightVal,oParam);
	}
	@Override
	public String toString(){
		String strVal="";
		String strL="";
		String strR="";
		if(oLVal!=null) strL=oLVal.toString();
		if(oRVal!=null) strR=oRVal.toString();
		String strLogic=this.Logic;
		if(Logic.length()>0) strLogic=XOSErrorCode.decodeString("")+this.Logic+ShellUtil.decodeString("");
		
		// valType picks the layout: both operands around the operator, or the operator with only
		// one operand; a valType matching no branch leaves strVal empty.
		if(valType.equals("")) 
			strVal=strL+strLogic+strR;
		else if(valType.equals(""))
			strVal=strLogic+strL; 
		else if(valType.equals(XOSErrorCode.decodeString(""))) 
			strVal=strLogic+strR;
		if(bBracket) strVal="("+strVal+ShellUtil.decodeString("");
		return strVal;
	}
	/**字符串解码*/
	public static String decodeString(String s){
		// Walks backwards from the last character, XORing with 0x26 and 0x16 in turn, so the key a
		// character gets depends on its distance from the end; for length 3, indexes 2 and 0 use
		// 0x26 and index 1 uses 0x16. Empty input returns an empty string.
		int length=s.length();
		char[] cs=new char[length];
		int i=length-1;
		while(i>=0){
			cs[i]=(char)(s.charAt(i)^0x26);
			i--;
			if(i<0) break;
			cs[i]=(char)(s.charAt(i)^0x16);
			i--;
		}
		return new String(cs);
	}

	/**
	 * Returns its argument unchanged, as do decodeText and decryptString below.
	 */
	public static String ALLATORIxDEMO(String s) {
		return s;
	}

	public static String decodeText(String s) {
		return s;
	}

	public static String decryptString(String s) {
		return s;
	}
}
