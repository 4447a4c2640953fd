/*
 * Lowercase property names for roster queries: low and high job level and grade bounds with their
 * schemes, labor relation type and status, organization, position, the primary flag, and job
 * sequence, family, class and job.
 */
package kd.tdc.tlmg.common.constants.roster;

public interface RosterConstants {
    String LOWJOB_LEVEL = "lowjoblevel";
    String HIGHJOB_LEVEL = "highjoblevel";
    String LOWJOB_GRADE = "lowjobgrade";
    String HIGHJOB_GRADE = "highjobgrade";
    String JOBLEVEL_SCM = "joblevelscm";
    String JOBGRADE_SCM = "jobgradescm";
    String LABORREL_TYPE = "laborreltype";
    String LABORREL_STATUS = "laborrelstatus";
    String ADMINORG = "adminorg";
    String POSITION = "position";
    String ISPRIMARY = "isprimary";
    String JOB_SEQ = "jobseq";
    String JOB_FAMILY = "jobfamily";
    String JOB_CLASS = "jobclass";
    String JOB = "job";
}
