/*
 * Thin front for two native HTML-mail helpers: one builds an object tag, the other combines two
 * HTML parts according to iMethod.
 */
package xei.smime;

import xei.smime.jni.XecureLib;

public class HtmlMail
{
	private XecureLib xeilib = null;
	public HtmlMail(XecureLib xeilib)
	{
		this.xeilib = xeilib;
	}
		
	public byte[] make_object_tag_message(int iPwdNum, int iObjectType, int iInLine, byte[] inlineCode, byte[] attachFile, byte[] szEncKey, int address_type, byte[] options, byte[] xeadInfo)
	{
		// A missing library handle yields null instead of a NullPointerException.
		if(xeilib == null)
			return null;
		// xeadInfo moves ahead of szEncKey in the native argument order.
		return xeilib.sf_smime_make_obj_tag(iPwdNum, iObjectType, iInLine, inlineCode, attachFile, xeadInfo, szEncKey, address_type, options);
	}
	
	public byte[] make_html_mail_message(byte[] html1, byte[] html2, int iMethod)
	{
		if(xeilib == null)
			return null;
		
		return xeilib.sf_smime_make_html_mail(html1, html2, iMethod);
	}
		
	
}
