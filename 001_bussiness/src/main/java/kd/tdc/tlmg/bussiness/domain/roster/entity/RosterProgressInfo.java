/*
 * Holds the counters and detail of one batch run as a serializable bean. total, finish, fail and
 * success are each set on their own, and nothing here keeps them in step with each other or with
 * the detail collections. Every field has a plain getter and setter except startDate, which can
 * only be set. getFailDetail and getFailDetailMap both return the one failDetailMap field.
 */
package kd.tdc.tlmg.bussiness.domain.roster.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Progress of a batch create or expire, kept in the app cache: counts, status (0 reset, 1 running,
 * 2 done), the failed rows by error number and the employees done.
 */
public class RosterProgressInfo implements Serializable {

    /**
     * Plain count set by the caller; nothing in this class checks that finish, fail or success
     * stay within it.
     */
    private int total;

    private int finish;

    private int fail;

    private int success;

    /**
     * Keeps whatever int the caller sets; no check limits it to the three codes.
     */
    private int status;

    /**
     * No getter in this class returns it, so it travels with the serialized bean but is only ever
     * written here.
     */
    private Date startDate;

    /**
     * 失败明细：错误编码 -> 行{id, number, name}
     */
    private Map<String, List<Map<String, Object>>> failDetailMap;

    /**
     * Like failDetailMap, it is null until its setter is called, since neither field has an
     * initializer.
     */
    private Set<Long> successDetail;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public int getFail() {
        return fail;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * The same map as getFailDetailMap().
     */
    public Map<String, List<Map<String, Object>>> getFailDetail() {
        // Returns the field itself, not a copy, so a change made through either getter shows
        // through the other.
        return failDetailMap;
    }

    public Map<String, List<Map<String, Object>>> getFailDetailMap() {
        return failDetailMap;
    }

    public void setFailDetailMap(Map<String, List<Map<String, Object>>> failDetailMap) {
        this.failDetailMap = failDetailMap;
    }

    public Set<Long> getSuccessDetail() {
        return successDetail;
    }

    public void setSuccessDetail(Set<Long> successDetail) {
        this.successDetail = successDetail;
    }
}
