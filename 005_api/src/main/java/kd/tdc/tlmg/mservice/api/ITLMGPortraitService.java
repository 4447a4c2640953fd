package kd.tdc.tlmg.mservice.api;

/**
 * Looks up the portrait configuration scheme ID by employee and business scene number.
 */
public interface ITLMGPortraitService {
    /**
     * Get portrait configuration scheme ID
     * @return Portrait configuration scheme ID
     */
    String getPortraitConfigSchemeId(final Long employeeId, final String bizSceneNumber);
}
