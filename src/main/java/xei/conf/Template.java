/*
 * Holds a XecureLib handle, either passed in or built from a configuration, and forwards body
 * template, banner URL and banner version strings to its set_template as default-charset byte
 * arrays; setTemplate only forwards to setBodyTemplate, and setIsTemplate passes its flag straight
 * through.
 */
package xei.conf;

import xei.smime.jni.XecureLib;

/**
 * 파일에 기록된 BODY, INFO 및 Banner Template를 Jni에 세팅함.
 *
 */
public class Template {
    private XecureLib xeilib = null;
    

    public Template(XecureLib _xeilib) {
        xeilib = _xeilib;
    }

    public Template(XecureConfig _config) {
        xeilib = new XecureLib(_config);
        
    }

    /**
     * BODY, INFO, 배너 템플릿 세팅
     */
    public int setBodyTemplate(String a_bodyTemplate, String a_bannerUrl, String a_bannerVersion) {
        // A null argument becomes a zero-length array, so this method never hands null to
        // set_template; the native result is returned unchanged.
        byte[] btBodyTemplate = (a_bodyTemplate == null) ? "".getBytes() : a_bodyTemplate.getBytes();
        byte[] btBannerUrl = (a_bannerUrl == null)? "".getBytes() : a_bannerUrl.getBytes();
        byte[] btBannerVersion = (a_bannerVersion == null)? "".getBytes() : a_bannerVersion.getBytes();

        return xeilib.set_template(btBodyTemplate, btBannerUrl, btBannerVersion);
    }

    public int setTemplate(String a_strBodyTemplate, String a_strBannerUrl, String a_strBannerVersion){
        
        return setBodyTemplate(a_strBodyTemplate, a_strBannerUrl, a_strBannerVersion);
    }

    public void setIsTemplate(boolean a_value){
        xeilib.setIsTemplate(a_value);
    }
}// end class
