package kd.tdc.tlmg.mservice.api;

import kd.tdc.tdcs.mservice.api.ITDCSCoordinationService;

/**
 * description: the interface of Talent File service for API
 *
 */
public interface ITalentFileApiService extends ITDCSCoordinationService {

}
