// Stand-in for the host platform: whose layout scheme of a portal is saved.
package kd.bos.portal.constant;

public enum SchemeType {
    UserScheme
}
