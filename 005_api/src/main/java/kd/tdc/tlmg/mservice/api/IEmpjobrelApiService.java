package kd.tdc.tlmg.mservice.api;

import kd.tdc.tdcs.mservice.api.ITDCSCoordinationService;

/**
 * description: the interface of Employee Position Relationship service for API
 *
 */
public interface IEmpjobrelApiService extends ITDCSCoordinationService {
}
