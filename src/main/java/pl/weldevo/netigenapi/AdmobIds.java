/*
 * Declares what an implementing app supplies: three ID strings and one boolean flag.
 */
package pl.weldevo.netigenapi;

public interface AdmobIds {
    String getAdmobAppID();
    String getBannerId();
    String getFullScreenId();
    boolean isMultiFullScreenApp();
}
