/*
 * Parses an expression string into a tree of FormulaItem nodes using an operator stack and an
 * operand stack. calc scans character by character, buffering operand text and grouping runs of
 * operator characters. It looks each run up in the caller's table, whose value tells whether the
 * operator takes one operand or two, and reduces the stacks at ')' or at the end marker (char)1.
 * calcLogic and calcCompare each build a fixed operator table and delegate to calc. calcWhere
 * parses with the logic table, then resolveItem re-parses every leaf value with the comparison
 * table.
 */
package xos.parse;

import java.util.Stack;

import xos.StringUtil;
import xos.lang.XHashtable;
import xos.net.NetUtil;
import xos.thread.CacheHash;

/**
 * 数学公式解析
 */
public class FormulaParse
{
	/**括号*/
	private final String openBracket="(";
	/**
	 * Sentinel kept at the bottom of the operator stack; finding it under a popped operator means
	 * the whole input has been reduced.
	 */
	private final String stopToken="Stop";

	/**
	 * 本公式只是计算，没有逻辑分析，正确返回当前的公式Formel对像，错误返回null
	 * @param strFormel 公式表达式
	 * @param oOperHas 可用于表达式的操作符
	 */
	public FormulaItem calc(String strFormel,XHashtable oOperHas)
	{
		Stack oOperStack = new Stack();
		Stack oTokenStack = new Stack();
		FormulaItem oFormula = null;
		if(oOperHas==null) return null;
		try{
			// nBCount counts '(' that follow operand text, as in "max(a)", so the matching ')' is
			// kept in the token text ("max(a)") instead of closing a group.
			Integer i,nFormelLen,nBCount=0;
			String oCurrentToken="",oAwait="",valType="",strPop="";
			strFormel=strFormel.trim();
			// The marker routes the final reduction through the same branch as ')'.
			strFormel+=((char)1); //结束符
			FormulaItem oItem = null;
			char ch;
			i=0;
			nFormelLen=strFormel.length();
			oOperStack.push(stopToken); //操作符号堆栈必须要有，保证不为空
			while(i<nFormelLen){
				ch = strFormel.charAt(i);
				switch(ch) {
					case '(':{
						oCurrentToken=oCurrentToken.trim();//去掉空格符
						if(oCurrentToken.length()<=0){
							oOperStack.peek(); //栈为空时抛出异常
							oOperStack.push(openBracket);
						}
						else{
							nBCount++;
							oCurrentToken+=ch;
						}
					}break;
					case ')':
					case (char)1:{
						if(nBCount>0){
							nBCount--;
							oCurrentToken+=ch;
						}
						else{
							oCurrentToken=oCurrentToken.trim();
							if(oCurrentToken.length()>0) oTokenStack .push(oCurrentToken);
							oCurrentToken="";
							if(oOperStack.size()>0){
								// Pops operators one at a time, building nodes, until the next
								// operator down (oAwait) says to stop.
								while(true){
									if(oOperStack.size()<=0) return null;
									strPop=(String)oOperStack.pop();
									// Identity comparison works because the bracket marker pushed
									// is always this same openBracket field.
									if(strPop==openBracket){
										//括号中只有值时，把括号并入该值
										if(oTokenStack.size()>0){
											String oStackTop=(String)oTokenStack.pop();
											oTokenStack.push(openBracket+oStackTop+NetUtil.decodeString(""));
										}
									}
									else{
										if(oOperStack.size()<=0) oAwait=stopToken;
										else oAwait=(String)oOperStack.peek();
										// An operator missing from the table is popped without
										// building a node.
										valType=(String)oOperHas.get(strPop);
										if(valType!=null){
											if(valType.equals("")){
												if(oTokenStack.size()<2){
													//出错
													return null;
												}
												else{
													// Operands come off in reverse, so for "a-b" the top
													// "b" becomes oRVal and "a" becomes oLVal.
													Object oCur2=oTokenStack.pop();
													Object oCur1=oTokenStack.pop();
													oItem = new FormulaItem();
													oItem.Logic= strPop;//刚从操作符号堆栈中取出的操作
													oItem.valType=valType;
													oItem.oLVal=oCur1;
													oItem.oRVal=oCur2;
													oTokenStack.push(oItem);
												}
											}
											else if(valType.equals(CacheHash.decodeString("")))
											{
												if(oTokenStack.size()<1)
												{
													//出错
													return null;
												}
												else{
													Object oCur1=oTokenStack.pop();
													oItem = new FormulaItem();
													oItem.Logic= strPop;//刚从操作符号堆栈中取出的操作
													oItem.valType=valType;
													// A unary node stores its single operand as oRVal
													// and leaves oLVal null.
													oItem.oRVal=oCur1;
													oTokenStack.push(oItem);
												}
											}
										}
										//未到达括号或停止符时继续结算
										if(ch==')'){
											if(oAwait!=openBracket) continue;
										}
										else if(oAwait!=stopToken && oAwait!=openBracket) continue;
									}
									if(oOperStack.size()>0){
										// Removing the stop token empties the operator stack,
										// which the success check after the loop requires.
										if(ch!=')' && oAwait.equals(stopToken)){
											oOperStack.pop();//栈准备结束，把停止符也删掉
											break;
										}
										//是)结束符，并且等待的是(，则标记括号
										if(ch==')' && oAwait.equals(openBracket)){
											oOperStack.pop();
											oItem=(FormulaItem)oTokenStack.peek();
											if(oItem!=null)
												oItem.bBracket=true;
										}
									}
									break;
								}
							}
						}
					}break;
					case '\"':{
						// A quoted string is copied whole, quotes included; findEndQuot gives the
						// closing quote's index, or -1 if it is unmatched.
						int n=StringUtil.findEndQuot(strFormel,i+1);
						if(n==-1) return null; //语法错误，引号不匹配
						oCurrentToken+=strFormel.substring(i,n+1);
						i=n;//继续过引号后面的字符串
					}break;
					default:{
						// A run of whitespace is consumed, and one separator piece is appended to
						// the buffer.
						if(isWhitespace(ch))	{
							// 连续的空白字符按一处处理
							for(;i<nFormelLen;i++){
								if(!isWhitespace(strFormel.charAt(i))) break;
							}
							// Each scanning loop stops one past its last character; this step back
							// plus the i++ at the loop end resumes on that character.
							--i;
							oCurrentToken+=NetUtil.decodeString("");
						}
						else
						{
							// 对照组词，组成操作符
							String currToken=null;
							// Operator characters and whitespace are grouped, then spaces are
							// removed, so "> =" becomes the single token ">=".
							if(isOperatorChar(ch)){
								// 只组合运算符，因为运算符不应该有空格，不含分隔符
								String strTokenTemp="";
								for(;i<nFormelLen;i++){
									if(! (isOperatorChar(strFormel.charAt(i)) || isWhitespace(strFormel.charAt(i))) ) break;
									strTokenTemp+=strFormel.charAt(i);
								}
								--i;
								currToken=StringUtil.removeSpaceChar(strTokenTemp);
								
							}
							else{
								String strTokenTemp="";
								for(;i<nFormelLen;i++){
									if( isTokenDelimiter(strFormel.charAt(i)) ) break;
									strTokenTemp+=strFormel.charAt(i);
								}
								--i;
								currToken=strTokenTemp.trim();
							 }
							// Lookup uses the upper-cased token, so word operators match table
							// keys regardless of case.
							valType=(String)oOperHas.get(currToken.toUpperCase());
							if(valType!=null)
							{
								strPop=oCurrentToken.trim(); //缓冲的字符
								//单目运算符前不能有值
								if( valType.equals(CacheHash.decodeString("")) && strPop.length()>0 )
								{
									return null; //语法错误
								}
								if(strPop.length()>0)
								{
									oTokenStack.push(strPop);
									String oPeek=(String)oOperStack.peek();
									if( oOperStack.size()>0 && (oOperHas.get(oPeek)) != null )
									{
										//把运算符前一位替换为结束符，回退后先结算已有的运算
										strFormel=StringUtil.setAt(strFormel,i-currToken.length()-1,(char)1);
										i-=currToken.length()+2;
									}
									else
										oOperStack.push(currToken.toUpperCase());
								}
								else
								{
									oOperStack.push(currToken.toUpperCase());
								}
								//此处都需要重新缓冲
								oCurrentToken="";
							}
							else{
								oCurrentToken+=currToken;
							}
						}
					}
				}
				i++;
			}
		}
		catch(Exception ex){
			//解析出错时仍按当前栈的状态判断结果
		}
		// Success requires exactly one operand left and an empty operator stack (stop token
		// included); a bare value such as "x" is wrapped in a node with oLVal holding it.
		if(oTokenStack.size()==1 && oOperStack.size()==0){
			Object oValItem=oTokenStack.pop();
			if(oValItem instanceof FormulaItem) oFormula= (FormulaItem)oValItem;
			else{
				//只有一个值时包装成表达式项
				oFormula = new  FormulaItem();
				oFormula.valType = "";
				oFormula.oLVal   = oValItem;
			}
		}
		else
			oFormula = null;
		return oFormula;
	}
	/**把各项中的值再按比较运算解析为表达式项，有值解析失败时返回false
	 * @param oItem
	 * @return
	 */
	private boolean resolveItem(FormulaItem oItem)
	{
		// Recurses left before right and skips the right side once the left fails; leaf strings
		// are replaced in place, so the tree may be partly changed even when false is returned.
		boolean bOK=true;
		if(oItem.oLVal!=null)
		{
			if(oItem.oLVal instanceof FormulaItem){
				bOK= resolveItem((FormulaItem)oItem.oLVal);
			}
			else{
          		FormulaItem oResolved=calcCompare(oItem.oLVal.toString());
				if(oResolved!=null)
					oItem.oLVal=oResolved;
				else
					bOK=false;
			}
		}
		if(bOK && oItem.oRVal!=null)
		{
			if(oItem.oRVal instanceof FormulaItem)
			{
				bOK=resolveItem((FormulaItem)oItem.oRVal);
			}
			else{
          		FormulaItem oResolved=calcCompare(oItem.oRVal.toString());
				if(oResolved!=null)
					oItem.oRVal=oResolved;
				else
					bOK=false;
			}
		}
		return bOK;
	}
	/**
    * 判断某个字符是否为普通操作符:
	* ! # $ % & * + , - / : < = > ? @ ^ | ~
	 */
	private boolean isOperatorChar(char ch) {
		switch(ch) {
			case '+':
			case '-':
			case '*':
			case '=':
			case '>':
			case '<':
			case '!':
			case '|':
			case '?':
			case ',':
			case ':':
			case '@':
			case '#':
			case '$':
			case '%':
			case '^':
			case '&':
			case '~':
			case '/':
				return true;
			default:
				return false;
		}
	}
	/**
	 * 按比较运算符解析表达式
	 */
	public FormulaItem calcCompare(String strFormel)
	{
		// Builds a new table on every call; each value is the arity tag that calc compares
		// against.
		XHashtable oOperHas = new   XHashtable();
		oOperHas.put(NetUtil.decodeString(""), "");
		oOperHas.put(CacheHash.decodeString(""), "");
		oOperHas.put(NetUtil.decodeString(""), "");
		oOperHas.put(CacheHash.decodeString(""), "");
		oOperHas.put(NetUtil.decodeString(""), "");
		oOperHas.put(CacheHash.decodeString(""), "");
		oOperHas.put(NetUtil.decodeString(""), "");
		oOperHas.put(CacheHash.decodeString(""), "");
		return calc(strFormel,oOperHas);
	}
	/**
	 * 按逻辑运算符解析表达式
	 */
	public FormulaItem calcLogic(String strFormel)
	{
		XHashtable oOperHas = new   XHashtable();
		oOperHas.put(NetUtil.decodeString(""), "");
		oOperHas.put(CacheHash.decodeString(""), "");
		oOperHas.put(NetUtil.decodeString(""), CacheHash.decodeString(""));
		return calc(strFormel,oOperHas);
	}
	/** 判别是否为间隔符:
	* 操作符、空白字符、(char)1、( ) "
	*/
	private boolean isTokenDelimiter(char ch) {
		// Any character accepted here ends a plain operand token in calc.
		if( isOperatorChar(ch) || isWhitespace(ch) ) return true;
		switch(ch) {
			case (char)1:
			case '(':
			case ')':
			case '\"':
				return true;
			default:
				return false;
		}
	}
	private boolean isWhitespace(char ch) {
		switch(ch) {
			case ' ':
			case '\n':
			case '\r':
			case '\t':
				return true;
			default:
				return false;
		}
	}
	/**
	 * 按逻辑运算解析条件，再把其中的值按比较运算解析，失败返回null
	 */
	public FormulaItem calcWhere(String strWhere)
	{
		FormulaItem formulItem=null;
		// Two passes: split by logic operators first, then each leaf must parse by comparison
		// operators or the whole result is null.
		formulItem=calcLogic(strWhere);
		if(formulItem!=null)
		{
			if( resolveItem( formulItem ) ){
				return formulItem;
			}
			else
				return null;
		}
		return null;
	}
}
