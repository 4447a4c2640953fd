package kd.tdc.tlmg.mservice.api;

/**
 * Looks up the portrait configuration scheme ID by person and currency.
 */
public interface ITLMGPortraitService {
    /**
     * Get portrait configuration scheme ID
     * @return Portrait configuration scheme ID
     */
    String getPortraitConfigSchemeId(final Long personId, final String currency);
}
