/*
 * Serves talent-manage list records and imported-employee records through two entity helpers, and
 * turns a map of filter properties into a native SQL query for current employees.
 * queryEmployeeByFilter first resolves job level and grade ranges into id lists through
 * dealLevelGradeSql and getLevelGradeIdMap. It then walks the remaining map entries, looking each
 * field up in FIELD_SQL_MAP to learn which join it needs and which condition to append. Joins and
 * WHERE conditions grow in separate builders, so every join comes before the WHERE clause and each
 * join is added at most once. Labor relation status falls back to a list from the external service
 * when the map gives no non-null value for it.
 */
package kd.tdc.tlmg.bussiness.domain.roster.service;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;

import org.apache.commons.lang3.tuple.Pair;

public class TalentManageDomainService {

    private static final Log LOGGER = LogFactory.getLog(TalentManageDomainService.class);
    /**
     * Helper bound to the tlmg_talentmanagelist entity; the public delegate methods below pass
     * straight through to it.
     */
    private static final HRBaseServiceHelper talentManageRepository = new HRBaseServiceHelper("tlmg_talentmanagelist");
    /**
     * Helper for tlmg_importemployee, used only by queryImportEmployee and
     * deleteImportEmployeeByFilter.
     */
    private static final HRBaseServiceHelper importEmployeeRepository = new HRBaseServiceHelper("tlmg_importemployee");
    /**
     * Supplies the default labor relation statuses and resolves job level and grade filters into
     * id lists.
     */
    private static final ExternalApplicationService externalApplicationService = ServiceFactory.getService(ExternalApplicationService.class);
    /**
     * Maps a filter field name to a pair: the left value names the join the field needs, the right
     * value is the condition prefix. Prefixes ending in "(" take a comma-separated list that the
     * caller closes; prefixes ending in "=" take one value.
     */
    private static final Map<String, Pair<String, String>> FIELD_SQL_MAP = Maps.newHashMapWithExpectedSize(15);

    static {
        // Fields on t1 need no extra join, since employeeSql matches neither join check in
        // queryEmployeeByFilter.
        FIELD_SQL_MAP.put("laborreltype", Pair.of("employeeSql", " and t1.flaborreltypeid in ("));
        FIELD_SQL_MAP.put("laborrelstatus", Pair.of("employeeSql", " and t1.flaborrelstatus in ("));
        FIELD_SQL_MAP.put("adminorg", Pair.of("posOrgJoinSql", " and t3.fadminorgid in ("));
        FIELD_SQL_MAP.put("position", Pair.of("posOrgJoinSql", " and t3.fpositionid in ("));
        FIELD_SQL_MAP.put("job", Pair.of("jobRelJoinSql", " and t4.fjobid in ("));
        FIELD_SQL_MAP.put("jobseq", Pair.of("jobRelJoinSql", " and t4.fjobseqid in ("));
        FIELD_SQL_MAP.put("jobfamily", Pair.of("jobRelJoinSql", " and t4.fjobfamilyid in ("));
        FIELD_SQL_MAP.put("jobclass", Pair.of("jobRelJoinSql", " and t4.fjobclassid in ("));
        // Scheme fields compare a single id with "=", which fits single-value base data entries,
        // while level and grade ranges are resolved separately by getLevelGradeIdMap.
        FIELD_SQL_MAP.put("joblevelscm", Pair.of("jobRelJoinSql", " and t4.fjoblevelscmid = "));
        FIELD_SQL_MAP.put("joblevel", Pair.of("jobRelJoinSql", " and t4.fjoblevelid in ("));
        FIELD_SQL_MAP.put("jobgradescm", Pair.of("jobRelJoinSql", " and t4.fjobgradescmid = "));
        FIELD_SQL_MAP.put("jobgrade", Pair.of("jobRelJoinSql", " and t4.fjobgradeid in ("));
    }

    public DynamicObject queryPkId(Object pkId) {
        return talentManageRepository.queryOne(pkId);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return talentManageRepository.query(selectProperties, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return talentManageRepository.loadDynamicObjectArray(filters);
    }

    public void save(DynamicObject[] dynamicObjects) {
        talentManageRepository.save(dynamicObjects);
    }

    public void update(DynamicObject[] dynamicObjects) {
        talentManageRepository.update(dynamicObjects);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return talentManageRepository.generateEmptyDynamicObject();
    }

    /**
     * Returns a DataSet with employee and person columns for current employee versions matching
     * the map. Entries with null values, or fields absent from FIELD_SQL_MAP, add nothing. The map
     * itself is changed, because getLevelGradeIdMap removes the low and high level and grade
     * entries from it.
     */
    public DataSet queryEmployeeByFilter(LinkedHashMap<IDataEntityProperty, Object> propertyValueMap) {
        String headSelectSql = "select t1.fid employee,t1.fpersonid person from t_hrpi_employee t1";
        String headWhereSql = " where t1.fiscurrentversion = '1'";
        String posOrgJoinSql = " join t_hrpi_empposorgrel t3 on t1.fid = t3.femployeeid and t3.fiscurrentversion = '1' and t3.fbusinessstatus = '1'";
        String jobRelJoinSql = " join t_hrpi_empjobrel t4 on t1.fid = t4.femployeeid and t4.fiscurrentversion = '1' and t4.fbusinessstatus = '1'";

        boolean hasLaborRelStatus = false;
        boolean posOrgJoin = false;
        boolean jobRelJoin = false;
        // Joins and conditions live in separate builders, so a join found late in the loop still
        // lands before the WHERE clause; the two are merged at the end.
        StringBuilder joinHalfSql = new StringBuilder(headSelectSql);
        StringBuilder whereHalfSql = new StringBuilder(headWhereSql);
        // Bind values, filled only by ComboProp entries; base data ids are written into the SQL
        // text itself.
        List<Object> params = Lists.newArrayList();

        // 职级
        jobRelJoin = dealLevelGradeSql(propertyValueMap, jobRelJoinSql, jobRelJoin, joinHalfSql, whereHalfSql);

        // The level and grade step has already run, so its bound entries are gone from the map.
        // jobRelJoin now tells whether t4 is joined, which stops the loop from joining it twice.
        for (Map.Entry<IDataEntityProperty, Object> entry : propertyValueMap.entrySet()) {
            IDataEntityProperty property = entry.getKey();
            String field = property.getName();
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }

            // The flag is set before the FIELD_SQL_MAP lookup, so any non-null laborrelstatus
            // value turns off the default status filter after the loop.
            if (StringUtils.equals("laborrelstatus", field)) {
                hasLaborRelStatus = true;
            }
            Pair<String, String> sqlPair = FIELD_SQL_MAP.get(field);
            if (sqlPair == null) {
                continue;
            }
            if (!posOrgJoin && StringUtils.equals(sqlPair.getKey(), "posOrgJoinSql")) {
                posOrgJoin = true;
                joinHalfSql.append(posOrgJoinSql);
            }
            if (!jobRelJoin && StringUtils.equals(sqlPair.getKey(), "jobRelJoinSql")) {
                jobRelJoin = true;
                joinHalfSql.append(jobRelJoinSql);
            }
            // Multi-select base data: each item holds its target record under fbasedataid, and
            // that record's primary key goes into the list. For adminorg, two items with ids 5 and
            // 9 give " and t3.fadminorgid in (5,9)".
            if (property instanceof MulBasedataProp) {
                DynamicObjectCollection collection = (DynamicObjectCollection) value;
                // An empty selection adds no condition.
                if (collection.size() == 0) {
                    continue;
                }
                List<Object> baseDataIds = collection.stream().map(dy -> dy.getDynamicObject("fbasedataid").getPkValue())
                        .collect(Collectors.toList());
                whereHalfSql.append(sqlPair.getValue()).append(Joiner.on(",").join(baseDataIds)).append(")");
            } else if (property instanceof BasedataProp) {
                // Single base data: its primary key follows the prefix directly, e.g. " and
                // t4.fjoblevelscmid = 100".
                DynamicObject baseData = (DynamicObject) value;
                whereHalfSql.append(sqlPair.getValue()).append(baseData.getPkValue());
            } else if (property instanceof ComboProp) {
                // Combo values go in as a bind parameter, and a prefix ending in "(" is closed
                // here, giving " and t1.flaborrelstatus in (?)".
                whereHalfSql.append(sqlPair.getValue()).append(sqlPair.getValue().endsWith("(") ? "?)" : "?");
                params.add(value);
            }
        }
        // With no explicit status, the query is limited to the statuses the external service
        // returns, written as a literal id list.
        if (!hasLaborRelStatus) {
            List<Long> labRelStatusList = externalApplicationService.queryLaborRelStatus();
            whereHalfSql.append(FIELD_SQL_MAP.get("laborrelstatus").getValue())
                    .append(Joiner.on(",").join(labRelStatusList)).append(")");
        }
        // The WHERE part is appended after all joins; params line up with the "?" markers in the
        // order the loop added them.
        joinHalfSql.append(whereHalfSql).append(";");
        //查询符合条件的员工 employee
        LOGGER.info(MessageFormat.format("TalentManageDomainService##final query sql: {0}", joinHalfSql.toString()));
        // Runs on the hr route with the collected bind values.
        return DB.queryDataSet("TalentManageDomainService", new DBRoute("hr"), joinHalfSql.toString(), params.toArray());
    }

    /**
     * Adds id conditions for resolved job level and grade ranges. It returns true if the job
     * relation join is now in the SQL, including when it was already there on entry. A missing id
     * list adds no condition; an empty one, a range that matches no id, matches no employee.
     */
    private boolean dealLevelGradeSql(LinkedHashMap<IDataEntityProperty, Object> propertyValueMap, String jobRelJoinSql, boolean jobRelJoin, StringBuilder joinHalfSql, StringBuilder whereHalfSql) {
        // Id lists exist only for ranges that had a low or high bound. A scheme alone leaves no
        // key, so its lookup yields null and this step adds nothing for it.
        Map<String, List<Long>> levelGradeIdMap = getLevelGradeIdMap(propertyValueMap);
        List<Long> jobLevelIds = levelGradeIdMap.get("joblevel");
        List<Long> jobGradeIds = levelGradeIdMap.get("jobgrade");
        if (jobLevelIds != null) {
            Pair<String, String> sqlPair = FIELD_SQL_MAP.get("joblevel");
            whereHalfSql.append(sqlPair.getValue())
                    .append(jobLevelIds.isEmpty() ? "null" : Joiner.on(",").join(jobLevelIds)).append(")");
            jobRelJoin = true;
        }
        if (jobGradeIds != null) {
            Pair<String, String> sqlPair = FIELD_SQL_MAP.get("jobgrade");
            whereHalfSql.append(sqlPair.getValue())
                    .append(jobGradeIds.isEmpty() ? "null" : Joiner.on(",").join(jobGradeIds)).append(")");
            jobRelJoin = true;
        }
        // The caller passes false, so t4 is joined here only when a level or grade condition was
        // added above; the returned flag then stops the main loop from adding the same join.
        if (jobRelJoin) {
            joinHalfSql.append(jobRelJoinSql);
        }
        return jobRelJoin;
    }

    /**
     * Builds entity filters for job level and job grade from the scheme and bound entries, then
     * resolves them into id lists. The result keys are joblevel and jobgrade, each present only
     * when a bound on that side was given. Example: scheme 100 with low seq 3 and high seq 7 gives
     * the filters joblevelscm.id = 100, joblevelseq >= 3 and joblevelseq <= 7, and the matching
     * level ids go under joblevel.
     */
    private Map<String, List<Long>> getLevelGradeIdMap(LinkedHashMap<IDataEntityProperty, Object> propertyValueMap) {
        List<QFilter> jobLevelFilters = Lists.newArrayListWithExpectedSize(2);
        List<QFilter> jobGradeFilters = Lists.newArrayListWithExpectedSize(2);
        List<String> specialFields = Lists.newArrayList("joblevelscm", "lowjoblevel", "highjoblevel", "jobgradescm",
                "lowjobgrade", "highjobgrade");

        boolean hasJobLevelBound = false;
        boolean hasJobGradeBound = false;

        // An explicit iterator is needed because bound entries are removed from the caller's map
        // during the walk; removing through the map itself would throw
        // ConcurrentModificationException.
        Iterator<Map.Entry<IDataEntityProperty, Object>> iterator = propertyValueMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<IDataEntityProperty, Object> entry = iterator.next();
            String fieldName = entry.getKey().getName();
            if (!specialFields.contains(fieldName)) {
                continue;
            }
            // Each of these fields holds a single base data record.
            DynamicObject value = (DynamicObject) entry.getValue();
            switch (fieldName) {
                case "joblevelscm":
                    // The scheme entry stays in the map, so the main loop also adds its own "="
                    // condition on t4.
                    jobLevelFilters.add(new QFilter("joblevelscm.id", "=", value.getLong("id")));
                    break;
                case "lowjoblevel":
                    hasJobLevelBound = true;
                    // Bound entries are removed so that later steps no longer see them.
                    iterator.remove();
                    // Low bound: keeps levels whose joblevelseq is at least the chosen level's
                    // sequence; the high bound below keeps those at most the chosen one.
                    jobLevelFilters.add(new QFilter("joblevelseq", ">=", value.getInt("joblevelseq")));
                    break;
                case "highjoblevel":
                    hasJobLevelBound = true;
                    iterator.remove();
                    jobLevelFilters.add(new QFilter("joblevelseq", "<=", value.getInt("joblevelseq")));
                    break;
                case "jobgradescm":
                    jobGradeFilters.add(new QFilter("jobgradescm.id", "=", value.getLong("id")));
                    break;
                case "lowjobgrade":
                    hasJobGradeBound = true;
                    iterator.remove();
                    jobGradeFilters.add(new QFilter("jobgradeseq", ">=", value.getInt("jobgradeseq")));
                    break;
                case "highjobgrade":
                    hasJobGradeBound = true;
                    iterator.remove();
                    jobGradeFilters.add(new QFilter("jobgradeseq", "<=", value.getInt("jobgradeseq")));
                    break;
                default:
                    break;
            }
        }
        Map<String, List<Long>> levelGradeMap = Maps.newHashMapWithExpectedSize(2);
        // Scheme filters alone trigger no lookup; the main loop filters by scheme instead.
        if (hasJobLevelBound && !CollectionUtils.isEmpty(jobLevelFilters)) {
            List<Long> jobLevelIds = externalApplicationService.queryJobLevelIds(jobLevelFilters.toArray(new QFilter[0]));
            levelGradeMap.put("joblevel", jobLevelIds);
        }
        if (hasJobGradeBound && !CollectionUtils.isEmpty(jobGradeFilters)) {
            List<Long> jobGradeIds = externalApplicationService.queryJobGradeIds(jobGradeFilters.toArray(new QFilter[0]));
            levelGradeMap.put("jobgrade", jobGradeIds);
        }
        return levelGradeMap;
    }

    /**
     * Reads imported-employee rows with the given properties and filters;
     * deleteImportEmployeeByFilter removes rows matching filters of the same kind.
     */
    public DynamicObject[] queryImportEmployee(String selectProperties, QFilter[] filters) {
        return importEmployeeRepository.queryOriginalArray(selectProperties, filters);
    }

    public void deleteImportEmployeeByFilter(QFilter[] filters) {
        importEmployeeRepository.deleteByFilter(filters);
    }

}
