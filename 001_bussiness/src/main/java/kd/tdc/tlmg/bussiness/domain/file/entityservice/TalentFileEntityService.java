/*
 * Builds talent file rows and their attachment rows from an employment experience, employee data
 * and job grade data, then writes them to the tlmg_talentfile and tlmg_talentfileatt entities.
 * There are two ways to save. In the first, builders gather rows in two per-instance collections,
 * and saveTalentFile writes both collections in one transaction. In the second, the
 * *2BlockingQueue builders push rows onto queues, and saveTalentFileFromBlockingQueue drains those
 * queues in batches. When a current file is versioned, a history copy is made and its id is stored
 * in the file's sourcevid; attachment rows point at that id. The queue path coordinates through
 * flags and timestamps in the tlmg app cache, keyed by a thread id, and a monitor task stops a
 * load after two minutes without a write.
 */
package kd.tdc.tlmg.bussiness.domain.file.entityservice;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.HRAppCacheImpl;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.HRApplicationService;
import kd.tdc.tlmg.common.constants.TlmgCommonConstants;

/**
 * 人才档案-实体服务
 */
public class TalentFileEntityService {
    private static final Log LOG = LogFactory.getLog(TalentFileEntityService.class);
    // 外服务
    private final HRApplicationService hrService = ServiceFactory.getService(HRApplicationService.class);
    private static final HRBaseServiceHelper talentFileAttRepository = new HRBaseServiceHelper("tlmg_talentfileatt");
    private static final HRBaseServiceHelper talentFileRepository = new HRBaseServiceHelper("tlmg_talentfile");
    /**
     * Shared app cache that holds the per-threadId flags, reasons, timestamps and employee-id sets
     * for the queue save path, so the saver, the monitor and other holders of the same threadId
     * see the same state.
     */
    private static final HRAppCacheImpl ihrAppCache = (HRAppCacheImpl) HRAppCache.get("tlmg");
    /**
     * Runs both tasks started by saveTalentFileFromBlockingQueue: the batch saver and the timeout
     * monitor.
     */
    private static final ExecutorService executorService =
        ThreadPools.newCachedExecutorService("InitTalentFileExecutorServiceInsert", 10, 10);
    /**
     * Written to empgroup only when isChange is true.
     */
    private static final Long DEFAULT_EMP_GROUP_ID = 1050L;

    // 方法参数-任职经历
    private DynamicObject expDy;
    // 方法参数-员工属性
    private DynamicObject empEnDy;

    /**
     * buildTalentFileDy and invalidFile read labour type and status from this object; when it is
     * null, those two fields are left as they are.
     */
    public void setEmpEnDy(DynamicObject empEnDy) {
        this.empEnDy = empEnDy;
    }

    /**
     * Read only by buildTalentFileDy2BlockingQueue, with keys ending in _id; set through
     * setBuildNeedInit.
     */
    private Map<String, Object> empEnMap;
    // 方法参数-职级职等
    private DynamicObject empJobDy;

    // 其他参数-当前时间
    private final Date currentTime = new Date();
    // 其他参数-当前用户
    private final long currUserId = RequestContext.get().getCurrUserId();
    // 所属组织
    private long buId;
    // 待保存的人才档案附表
    private DynamicObjectCollection talentFileAttColl = new DynamicObjectCollection();
    // 待保存的人才档案
    private DynamicObjectCollection talentFileColl = new DynamicObjectCollection();
    /**
     * Defaults to true. When true, both file builders also overwrite affiliateadminorg, empgroup
     * and org_id.
     */
    private boolean isChange = true;
    /**
     * When it holds at least two entries, buildTalentFileDy takes the first two as boid and
     * sourcevid instead of generating new ids.
     */
    private List<Long> ids;

    public TalentFileEntityService() {}

    /**
     * Supplies the inputs the builders read. empEnDy and empJobDy may be null; then labour fields
     * and job grade/level are skipped. currentTime and currUserId are captured when the instance
     * is created, so all rows built by one instance share them.
     */
    public TalentFileEntityService(DynamicObject expDy, DynamicObject empEnDy, DynamicObject empJobDy, long buId) {
        this.expDy = expDy;
        this.empEnDy = empEnDy;
        this.empJobDy = empJobDy;
        this.buId = buId;
    }

    /**
     *
     * @param talentFiles
     * @param isAdd 是否为当前任职经历新增附表
     */
    public void handleSameBuPartTime(DynamicObject[] talentFiles, boolean isAdd) {
        // Preconditions: expDy and empEnDy must be set, and talentFiles must contain a current
        // version, because the file found by updateTalentFile is dereferenced without a check.
        LOG.info("begin-handleSameBuPartTime");
        AtomicReference<DynamicObject> currTalentFileRef = updateTalentFile(talentFiles);
        // Reads every current, valid file of the same employee. Their boids later scope the
        // attachment query.
        DynamicObject[] talentFileArr = talentFileRepository.query("id,sourcevid,boid",
            new QFilter[] {new QFilter("employee", "=", empEnDy.getLong("employee.id")),
                new QFilter("iscurrentversion", "=", "1"), new QFilter("datastatus", "=", "1")});
        Set<Long> boIds = Sets.newHashSet();

        DynamicObject currTalentFile = currTalentFileRef.get();
        long boId = currTalentFile.getLong("boid");
        // 当前人才档案的boid不等于该数组中人才档案的boid，则构造人才档案附表
        Arrays.stream(talentFileArr).forEach(talentFile -> {
            boIds.add(talentFile.getLong("boid"));
            // The current file shares its own boid, so it is skipped here and linked once in the
            // step below. The other files are linked to the new experience only when isAdd is
            // true.
            if (boId != talentFile.getLong("boid") && isAdd) {
                buildTalentFileAttDy(talentFile, expDy);
            }
        });
        // 增加当前人才档案的附表
        if (isAdd) {
            buildTalentFileAttDy(currTalentFile, expDy);
        }
        // Reads the existing attachments of all the employee's files. These show which experiences
        // are already tied to any of their files.
        DynamicObject[] talentFilesAtt =
            talentFileAttRepository.query("id,sourcevid,boid,empposrel.id,empposrel.businessstatus,empposrel.depemp,empposrel.cmpemp", new QFilter[] {new QFilter("boid", "in", boIds)});

        Set<Long> expIds = Arrays.stream(talentFilesAtt).map(talentFileAtt -> talentFileAtt.getLong("empposrel.id")).collect(Collectors.toSet());
        // Keeps only the experiences that the HR service returns with businessstatus 1. For
        // example, attachments that reference experiences 11 and 12, where 12 has status 2,
        // produce one new row, for 11.
        DynamicObject[] effectiveExpDys = hrService.empPosOrgRelQueryByFilter("id", new QFilter[]{new QFilter("id", "in", expIds), new QFilter("businessstatus", "=", "1")}, null);

        // 为有效的任职经历构建当前人才档案的附表
        Set<Long> effectiveExpIds = Arrays.stream(effectiveExpDys).map(effectiveExpDy -> effectiveExpDy.getLong("id")).collect(Collectors.toSet());
        // The merge function keeps the first empposrel when several attachments reference the same
        // experience; without it, toMap would throw on the duplicate key.
        Map<Long, DynamicObject> expDys = Arrays.stream(talentFilesAtt).collect(Collectors.toMap(talentFileAtt -> talentFileAtt.getLong("empposrel.id"), talentFileAtt -> talentFileAtt.getDynamicObject("empposrel"), (v1, v2)-> v1));
        // Each experience still in effect is linked to the current file, using the empposrel
        // object read from the attachment query.
        effectiveExpIds.forEach(expId -> buildTalentFileAttDy(currTalentFile, expDys.get(expId)));
    }

    /**
     * Creates a new file for an experience in another business unit. Its history copy gets the new
     * file's sourcevid as its id, and the employee's existing current files and their active
     * experiences are linked to the new file.
     */
    public void handleOtherBuPartTime() {
        LOG.info("begin-handleOtherBuPartTime");
        DynamicObject talentFile = talentFileRepository.generateEmptyDynamicObject();
        // Replaces anything collected before with a collection typed as tlmg_talentfile, which
        // copyTalentFileDy's addNew depends on. Call this method before other builders on the same
        // instance.
        talentFileColl = new DynamicObjectCollection(talentFile.getDynamicObjectType(), "tlmg_talentfile");
        buildTalentFileDy(talentFile);
        // 以新档案的sourcevid为id复制一条历史版本
        copyTalentFileDy(talentFile, talentFile.getLong("sourcevid"));

        // 查出该员工名下所有当前有效档案
        DynamicObject[] talentFileArr = talentFileRepository.query("id,sourcevid,boid",
            new QFilter[] {new QFilter("employee", "=", empEnDy.getLong("employee.id")),
                new QFilter("iscurrentversion", "=", "1"), new QFilter("datastatus", "=", "1")});

        // 保存所有档案的原始编号Set
        Set<Long> sourceVids = Sets.newHashSet();

        // 收集所有档案的原始编号，并为每个档案构建附表
        Arrays.stream(talentFileArr).forEach(talentFileDy -> {
            // The sourcevid values collected here match the talentfile field of existing
            // attachments, because buildTalentFileAttDy stores a file's sourcevid there.
            sourceVids.add(talentFileDy.getLong("sourcevid"));
            // Each existing current file gets a row linking it to the new experience.
            buildTalentFileAttDy(talentFileDy, expDy);
        });

        // 新的人才档案也构建附表
        buildTalentFileAttDy(talentFile, expDy);

        // Attachments are found by talentfile rather than by boid. For example, a file with
        // sourcevid 900 matches the attachments whose talentfile is 900.
        DynamicObject[] talentFilesAtt =
            talentFileAttRepository.query("id,sourcevid,boid,empposrel.id,empposrel.businessstatus,empposrel.depemp,empposrel.cmpemp", new QFilter[] {new QFilter("talentfile", "in", sourceVids)});

        // 过滤出多兼职中有效的兼职
        Set<DynamicObject> expDys = Arrays.stream(talentFilesAtt).filter(talentFileAtt -> "1".equals(talentFileAtt.getString("empposrel.businessstatus"))).map(talentFileAtt -> talentFileAtt.getDynamicObject("empposrel")).collect(Collectors.toSet());

        expDys.forEach(element -> buildTalentFileAttDy(talentFile, element));
    }

    /**
     * 更新人才档案并复制历史版本
     * 
     * @param talentFiles
     * @return
     */
    public AtomicReference<DynamicObject> updateTalentFile(DynamicObject[] talentFiles) {
        // Holds the last current-version file met in the loop. It stays empty if no element of
        // talentFiles is current.
        AtomicReference<DynamicObject> currTalentFileRef = new AtomicReference<>();
        // 当前版本按主兼职情况判断是否重新构建，并复制一条历史版本
        Arrays.stream(talentFiles).forEach(talentFile -> {
            if (talentFile.getBoolean("iscurrentversion")) {
                DynamicObject currExpDy = talentFile.getDynamicObject("empposrel");
                // Re-reads the live businessstatus of the file's present experience, because the
                // copy held by the file may be out of date.
                DynamicObject queryExpDy = hrService.empPosOrgRelQueryOneByQFilter("businessstatus", new QFilter[] {new QFilter("id", "=", currExpDy.getLong("id"))});
                boolean beUpdateIsPrimary = "1".equals(expDy.getString("isprimary"));
                boolean currIsPrimary = "1".equals(currExpDy.getString("isprimary"));
                boolean isNotEffectivePrimary = currIsPrimary && "2".equals(queryExpDy.getString("businessstatus"));
                // The file is rebuilt from expDy when the incoming experience is primary, when the
                // file's experience is not primary, or when it is primary but has status 2. For
                // example, incoming isprimary "0", current isprimary "1" and status "1" make all
                // three false, so the file is kept unchanged.
                if (beUpdateIsPrimary || !currIsPrimary || isNotEffectivePrimary) {
                    buildTalentFileDy(talentFile);
                } else {
                    // 不重新构建，原档案直接保存
                    talentFileColl.add(talentFile);
                }
                // This new id becomes the history copy's id and then the live file's sourcevid, so
                // attachments built afterwards point at the copy. The copy is taken after the
                // optional rebuild and carries the values present at that moment.
                long id = ORM.create().genLongId("tlmg_talentfile");
                copyTalentFileDy(talentFile, id);
                // 原始编号指向复制出的历史版本
                talentFile.set("sourcevid", id);
                currTalentFileRef.set(talentFile);
            } else {
                // 如果是历史版本，直接置为失效
                invalidFile(talentFile);
                talentFileColl.add(talentFile);
            }
        });
        return currTalentFileRef;
    }

    /**
     * 初始化人才档案
     * 
     * @param talentFile
     */
    public void buildTalentFileDy(DynamicObject talentFile) {
        // An object that HRObjectUtils reports as empty is treated as a new record and gets ids,
        // creator and create time. Otherwise only the modifier fields are set.
        if (HRObjectUtils.isEmpty(talentFile)) {
            long boId;
            long sourceVId;
            // Fewer than two pre-supplied ids falls back to generating both; a single leftover id
            // is ignored.
            if (CollectionUtils.isEmpty(ids) || ids.size() < 2) {
                boId = ORM.create().genLongId("tlmg_talentfile");
                sourceVId = ORM.create().genLongId("tlmg_talentfile");
            } else {
                boId = ids.get(0);
                sourceVId = ids.get(1);
                // Index 1 is removed before index 0 so that the second removal still hits the
                // intended element.
                ids.remove(1);
                ids.remove(0);
            }
            talentFile.set("id", boId);
            talentFile.set("boid", boId);
            talentFile.set("sourcevid", sourceVId);
            talentFile.set("creator_id", currUserId);
            talentFile.set("createtime", currentTime);
        } else {
            talentFile.set("modifier_id", currUserId);
            talentFile.set("modifytime", currentTime);
        }
        if (isChange) {
            talentFile.set("affiliateadminorg", expDy.get("adminorg"));
            // 人员组
            talentFile.set("empgroup", DEFAULT_EMP_GROUP_ID);
            talentFile.set("org_id", buId);
        }
        // 任职经历
        talentFile.set("empposrel", expDy);
        // 主兼职
        talentFile.set("isprimary", expDy.get("isprimary"));
        // 员工
        talentFile.set("employee", expDy.get("employee"));
        // 人员
        talentFile.set("person", expDy.get("person.id"));
        // 任职经历公司
        talentFile.set("company", expDy.get("company"));
        // 任职经历行政组织
        talentFile.set("adminorg", expDy.get("adminorg"));
        // 任职岗位
        talentFile.set("position", expDy.get("position"));
        // 标准任职岗位
        talentFile.set("stdposition", expDy.get("stdposition"));
        // 职位
        talentFile.set("job", expDy.get("job"));
        // 职位体系
        talentFile.set("apositiontype", expDy.get("apositiontype"));
        // 姓名
        talentFile.set("name", expDy.get("person.name"));
        // 编号
        talentFile.set("number", expDy.get("person.number"));
        // 最新版本
        talentFile.set("iscurrentversion", "1");
        // 有效
        talentFile.set("datastatus", "1");
        // Labour type and status are stored as ids, read through the laborreltype.id and
        // laborrelstatus.id paths.
        if (!Objects.isNull(empEnDy)) {
            // 用工类型
            talentFile.set("laborreltype", empEnDy.get("laborreltype.id"));
            // 用工状态
            talentFile.set("laborrelstatus", empEnDy.get("laborrelstatus.id"));
        }

        // Both start dates take the instance timestamp. The far-future bsled marks an open-ended
        // validity, and brled is cleared.
        talentFile.set("bsed", currentTime);
        talentFile.set("bred", currentTime);
        Date defaultEndDate;
        try {
            defaultEndDate = HRDateTimeUtils.parseDate("2199-12-31", "yyyy-MM-dd");
            talentFile.set("bsled", defaultEndDate);
            talentFile.set("brled", null);
        } catch (ParseException exception) {
            // On a parse failure only the error is logged; bsled and brled keep their previous
            // values.
            LOG.error("Failed-to-parse-date-in-incorrect-format");
        }
        // Job grade and level are copied only when job data was supplied.
        if (!Objects.isNull(empJobDy)) {
            // 职等
            talentFile.set("jobgrade", empJobDy.get("jobgrade"));
            // 职级
            talentFile.set("joblevel", empJobDy.get("joblevel"));
        }
        // The file is always appended here, so callers must not add it again. updateTalentFile
        // relies on this by adding the file itself only when it skips the rebuild.
        talentFileColl.add(talentFile);
    }

    /**
     * 初始化人才档案并放入队列
     * 
     * @param talentFile
     */
    public void buildTalentFileDy2BlockingQueue(DynamicObject talentFile,
        BlockingQueue<DynamicObject> talentFileBlockingQueue,long boId,long sourceVId) {
        // Uses the same field mapping as buildTalentFileDy, with three differences: ids come from
        // the caller, nothing is added to talentFileColl, and the queue consumer performs the
        // write.
        if (HRObjectUtils.isEmpty(talentFile)) {
            talentFile.set("id", boId);
            talentFile.set("boid", boId);
            talentFile.set("sourcevid", sourceVId);
            talentFile.set("creator_id", currUserId);
            talentFile.set("createtime", currentTime);
        } else {
            talentFile.set("modifier_id", currUserId);
            talentFile.set("modifytime", currentTime);
        }

        if (isChange) {
            talentFile.set("affiliateadminorg", expDy.get("adminorg"));
            // 人员组
            talentFile.set("empgroup", DEFAULT_EMP_GROUP_ID);
            talentFile.set("org_id", buId);
        }

        // 任职经历id
        talentFile.set("empposrel", expDy.getLong("id"));
        // 员工
        talentFile.set("employee", expDy.get("employee"));
        // 人员
        talentFile.set("person", expDy.get("person"));

        talentFile.set("name", expDy.get("person.name"));
        talentFile.set("number", expDy.get("person.number"));

        talentFile.set("adminorg", expDy.get("adminorg"));
        talentFile.set("company", expDy.get("company"));
        talentFile.set("position", expDy.get("position"));
        talentFile.set("job", expDy.get("job"));
        talentFile.set("stdposition", expDy.get("stdposition"));
        
        talentFile.set("isprimary", expDy.get("isprimary"));
        talentFile.set("apositiontype", expDy.get("apositiontype"));

        // Only this queue path sets canrevokeinvalid, always to "0".
        talentFile.set("canrevokeinvalid", "0");


        // 最新版本
        talentFile.set("iscurrentversion", "1");
        // 有效
        talentFile.set("datastatus", "1");
        // Labour fields come from empEnMap, with keys ending in _id, not from empEnDy.
        if (!Objects.isNull(empEnMap)) {
            talentFile.set("laborreltype", empEnMap.get("laborreltype_id"));
            talentFile.set("laborrelstatus", empEnMap.get("laborrelstatus_id"));
        }

        talentFile.set("bsed", currentTime);
        talentFile.set("bred", currentTime);
        Date defaultEndDate;
        try {
            defaultEndDate = HRDateTimeUtils.parseDate("2199-12-31", "yyyy-MM-dd");
            talentFile.set("bsled", defaultEndDate);
            talentFile.set("brled", null);
        } catch (ParseException exception) {
            LOG.error("Failed-to-parse-date-in-incorrect-format");
        }
        if (!Objects.isNull(empJobDy)) {
            // Job level and grade are written through their _id fields, unlike the reference
            // fields used by buildTalentFileDy.
            talentFile.set("joblevel_id", empJobDy.get("joblevel"));
            talentFile.set("jobgrade_id", empJobDy.get("jobgrade"));
        }
        try {
            // put blocks while a bounded queue is full, which slows producers to the saver's pace.
            // On interrupt, the flag is restored, the error is logged and this record is not
            // queued.
            talentFileBlockingQueue.put(talentFile);
            LOG.info("init talentfile put talentfile into blocking queue,queue size:{},thread name :{}",
                    talentFileBlockingQueue.size(), Thread.currentThread().getName());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOG.error("init talentfile put talentfile into blocking queue error",e);
        }
    }

    /**
     * 初始化人才档案附表
     * 
     * @param talentFileDy
     * @param expDy
     */
    public void buildTalentFileAttDy(DynamicObject talentFileDy, DynamicObject expDy) {
        // The attachment points at the file's sourcevid, so the file's sourcevid must already hold
        // its history copy's id. Creator and time are read at call time rather than from the
        // instance fields.
        DynamicObject talentFileAttDy = talentFileAttRepository.generateEmptyDynamicObject();
        // 部门在编
        talentFileAttDy.set("depemp", expDy.get("depemp"));
        // 公司在编
        talentFileAttDy.set("cmpemp", expDy.get("cmpemp"));
        // 任职经历
        talentFileAttDy.set("empposrel", expDy.get("id"));
        // Together with boid, this ties the row to both the history copy and the file's business
        // identity.
        talentFileAttDy.set("talentfile", talentFileDy.get("sourcevid"));
        talentFileAttDy.set("boid", talentFileDy.get("boid"));
        talentFileAttDy.set("creator_id", RequestContext.get().getCurrUserId());
        talentFileAttDy.set("createtime", new Date());
        // Rows gathered here are written by saveTalentFile after the files, inside the same
        // transaction.
        talentFileAttColl.add(talentFileAttDy);
    }

    /**
     * 初始化人才档案附表并放入队列
     *
     * @param talentFileDy
     * @param expDy
     */
    public void buildTalentFileAttDy2BlockingQueue(DynamicObject talentFileDy, DynamicObject expDy,BlockingQueue<DynamicObject> talentFileAttBlockingQueue) {
        // Uses the same mapping as buildTalentFileAttDy, but the row goes onto the queue instead
        // of into talentFileAttColl.
        DynamicObject talentFileAttDy = talentFileAttRepository.generateEmptyDynamicObject();
        // 部门在编
        talentFileAttDy.set("depemp", expDy.get("depemp"));
        // 公司在编
        talentFileAttDy.set("cmpemp", expDy.get("cmpemp"));
        // 任职经历
        talentFileAttDy.set("empposrel", expDy.get("id"));
        talentFileAttDy.set("talentfile", talentFileDy.get("sourcevid"));
        talentFileAttDy.set("boid", talentFileDy.get("boid"));
        talentFileAttDy.set("creator_id", RequestContext.get().getCurrUserId());
        talentFileAttDy.set("createtime", new Date());
        try {
            LOG.info("init talentfile put talentfileatt into blocking queue,queue size:{},thread name :{}",
                    talentFileAttBlockingQueue.size(), Thread.currentThread().getName());
            // Blocks while the queue is full. On interrupt the flag is restored and this row is
            // not queued.
            talentFileAttBlockingQueue.put(talentFileAttDy);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOG.error("init talentfile put talentfileatt into blocking queue error",e);
        }
    }

    /**
     * 复制人才档案为一条非最新版本
     * 
     * @param talentFile
     * @param id
     */
    public void copyTalentFileDy(DynamicObject talentFile, long id) {
        // addNew creates an item of talentFileColl's type and appends it, so the copy is saved
        // along with the collection.
        DynamicObject talentFileCopy = talentFileColl.addNew();
        // Every property is copied by name, including id and boid. id is then overwritten, so the
        // copy becomes a separate row with the same boid.
        talentFile.getDataEntityType().getProperties()
            .forEach(property -> talentFileCopy.set(property.getName(), talentFile.get(property.getName())));
        talentFileCopy.set("id", id);
        // A sourcevid of 0 and an iscurrentversion of "0" mark the copy as a history version.
        talentFileCopy.set("sourcevid", 0L);
        talentFileCopy.set("iscurrentversion", "0");
        talentFileCopy.set("createtime", new Date());
        talentFileCopy.set("creator_id", RequestContext.get().getCurrUserId());
    }

    /**
     * 复制人才档案为一条非最新版本并放入队列
     *
     * @param talentFile
     * @param id
     */
    public void copyTalentFileDyMultiThread(DynamicObject talentFile, long id,BlockingQueue<DynamicObject> talentFileBlockingQueue) {
        // The copy comes from the repository rather than talentFileColl, so only the queue carries
        // it to the database.
        DynamicObject talentFileCopy = talentFileRepository.generateEmptyDynamicObject();
        talentFile.getDataEntityType().getProperties()
                .forEach(property -> talentFileCopy.set(property.getName(), talentFile.get(property.getName())));
        talentFileCopy.set("id", id);
        talentFileCopy.set("sourcevid", 0L);
        talentFileCopy.set("iscurrentversion", "0");
        talentFileCopy.set("createtime", new Date());
        talentFileCopy.set("creator_id", RequestContext.get().getCurrUserId());
        try {
            talentFileBlockingQueue.put(talentFileCopy);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOG.error("init talentfile copyTalentFileDyMultiThread",e);
        }
    }

    /**
     * 失效旧版
     * 
     * @param talentFile
     */
    public void invalidFile(DynamicObject talentFile) {
        // End dates are set only while the file is still valid, so invalidating an already invalid
        // file keeps its first end dates.
        if (talentFile.getString("datastatus").equals("1")) {
            talentFile.set("bsled", currentTime);
            talentFile.set("brled", currentTime);
        }
        talentFile.set("datastatus", "2");
        talentFile.set("modifier_id", currUserId);
        talentFile.set("modifytime", currentTime);
        // Labour fields are refreshed from empEnDy even on invalidated versions, when it is
        // present.
        if (!Objects.isNull(empEnDy)) {
            talentFile.set("laborreltype", empEnDy.get("laborreltype.id"));
            talentFile.set("laborrelstatus", empEnDy.get("laborrelstatus.id"));
        }
    }

    /**
     * Writes everything the builders collected on this instance. It returns a success result, or a
     * failure with code 5003 after rollback.
     */
    public ApiResult saveTalentFile() {
        long startTime = System.currentTimeMillis();
        // Both saves share one transaction, so a failure while saving attachments also discards
        // the saved files.
        TXHandle txhandle = TX.required();
        try {
            talentFileRepository.save(talentFileColl.toArray(new DynamicObject[0]));
            talentFileAttRepository.save(talentFileAttColl.toArray(new DynamicObject[0]));
            return ApiResult.success(ResManager.loadKDString("处理成功", "TalentFileEntityService_0", "tdc-tlmg-mservice", new Object[0]));
        } catch (Exception exc) {
            LOG.error(MessageFormat.format("active-handle-fail-throw-exception:{0}", exc.getMessage()));
            txhandle.markRollback();
            return ApiResult
                .fail(ResManager.loadKDString("写库失败，已回滚", "TalentFileEntityService_1", "tdc-tlmg-mservice", new Object[0]), "5003");
        } finally {
            // Closing in finally ends the transaction, whether it commits or was marked for
            // rollback.
            txhandle.close();
            LOG.info("init talentfile insert data cost time :{}",System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Runs two tasks on executorService: a saver that drains both queues, and a monitor. The
     * returned future belongs to the monitor: "1" once the insert-finish flag appears, "0" after
     * two minutes without a write.
     */
    public Future<String> saveTalentFileFromBlockingQueue(RequestContext requestContext,
        BlockingQueue<DynamicObject> talentFileBlockingQueue,
        BlockingQueue<DynamicObject> talentFileAttBlockingQueue, long threadId) {
        // Installs a copy of the caller's request context on the calling thread.
        RequestContext.copyAndSet(requestContext);
        CompletableFuture<String> saveFuture = CompletableFuture.supplyAsync(() -> {
            // 生产结束后，将队列中剩余的数据落表
            boolean isProductFinish;
            // Ids of rows saved so far by this call, kept so they can be deleted if the exception
            // flag is raised later.
            List<Object> savedFileIds = new ArrayList<>();
            List<Object> savedAttIds = new ArrayList<>();
            // Polls both cache flags on every pass. The flags are re-read each time, so they can
            // be set at any moment by other holders of the same threadId, by the catch block
            // below, or by the monitor.
            while (true) {
                isProductFinish = "1".equals(
                    ihrAppCache.get("tlmg_talentfile_is_product_finish" + threadId, String.class));
                boolean isInsertException =
                    "1".equals(ihrAppCache.get("tlmg_talentfile_is_insert_exception" + threadId, String.class));
                // 写库异常回滚
                if (isInsertException) {
                    // When the exception flag is set, the rows this load saved are deleted from
                    // both tables and "0" is returned.
                    talentFileRepository.deleteByFilter(new QFilter[] {new QFilter("id", "in", savedFileIds)});
                    talentFileAttRepository.deleteByFilter(new QFilter[] {new QFilter("id", "in", savedAttIds)});
                    LOG.info("init talentfile insert exception");
                    return "0";
                }
                // 当队列大小>5000条时，进行写库
                if (!talentFileBlockingQueue.isEmpty() && !isProductFinish) {
                    // Writes only when the queue holds more than PARAM_INSERT_DATA_LENGTH records.
                    // At exactly that count it keeps polling.
                    if (talentFileBlockingQueue.size() > TlmgCommonConstants.PARAM_INSERT_DATA_LENGTH) {
                        TXHandle txhandle = TX.required();
                        try {
                            long startTime = System.currentTimeMillis();
                            List<DynamicObject> talentFileList = new ArrayList<>();
                            // drainTo moves everything queued at this moment, so one batch can be
                            // larger than the threshold.
                            talentFileBlockingQueue.drainTo(talentFileList);
                            LOG.info("insert talentFileList.size() :{}", talentFileList.size());
                            talentFileRepository.save(talentFileList.toArray(new DynamicObject[0]));
                            List<DynamicObject> talentFileListAtt = new ArrayList<>();
                            // The attachment queue is drained in the same transaction, whatever
                            // its size, so each batch pairs files with the attachments queued so
                            // far.
                            talentFileAttBlockingQueue.drainTo(talentFileListAtt);
                            talentFileAttRepository.save(talentFileListAtt.toArray(new DynamicObject[0]));
                            // Ids are recorded only after both saves return, so the cleanup delete
                            // covers only batches that reached the database.
                            talentFileList.forEach(file -> savedFileIds.add(file.getPkValue()));
                            talentFileListAtt.forEach(att -> savedAttIds.add(att.getPkValue()));
                            addSuccessGeneTalentFileEmpIdSet(talentFileList, threadId);
                            LOG.info("insert talentFileList part success time:{},thread Name:{}",
                                System.currentTimeMillis(), Thread.currentThread().getName());
                            // Refreshing the cached timestamp after each batch is what keeps the
                            // monitor from timing out.
                            markInsertDataTime(threadId);
                            LOG.info(
                                "init talentfile insert talentfile data:{},insert talentfile att data:{},cost time {}",
                                talentFileList.size(), talentFileListAtt.size(),
                                System.currentTimeMillis() - startTime);
                        } catch (Exception exc) {
                            LOG.error(MessageFormat.format(
                                "init talentfile insert failed and rollback active-handle-fail-throw-exception:{0}",
                                exc.getMessage()));
                            txhandle.markRollback();
                            // Raising the flag makes the next pass delete the earlier batches and
                            // return "0".
                            ihrAppCache.put("tlmg_talentfile_is_insert_exception" + threadId, "1");
                            ihrAppCache.put("tlmg_talentfile_is_insert_exception_reason" + threadId, exc.getMessage());
                        } finally {
                            txhandle.close();
                        }
                    }
                    LOG.info(
                        "init talentfile insert talentfile talentFileBlockingQueue size:{} less than : {}",
                        talentFileBlockingQueue.size(), TlmgCommonConstants.PARAM_INSERT_DATA_LENGTH);
                }
                // The finish flag read at the top of this pass ends the loop only after any batch
                // write in the same pass.
                if (isProductFinish) {
                    break;
                }
            }
            // Final flush: whatever remains in both queues is written in one transaction, even
            // below the threshold.
            if (isProductFinish) {
                LOG.info("init talentfile product talentfile finish");
                TXHandle txhandle = TX.required();
                try {
                    long startTime = System.currentTimeMillis();
                    List<DynamicObject> talentFileList = new ArrayList<>();
                    talentFileBlockingQueue.drainTo(talentFileList);
                    LOG.info("insert talentFileList.size() :{}", talentFileList.size());
                    talentFileRepository.save(talentFileList.toArray(new DynamicObject[0]));
                    List<DynamicObject> talentFileListAtt = new ArrayList<>();
                    talentFileAttBlockingQueue.drainTo(talentFileListAtt);
                    talentFileAttRepository.save(talentFileListAtt.toArray(new DynamicObject[0]));
                    addSuccessGeneTalentFileEmpIdSet(talentFileList, threadId);
                    LOG.info("insert talentFileList part success time:{},thread Name:{}", System.currentTimeMillis(),
                        Thread.currentThread().getName());
                    markInsertDataTime(threadId);
                    // This flag is what lets the monitor return "1".
                    ihrAppCache.put("tlmg_talentfile_is_insert_finish" + threadId, "1");
                    LOG.info("init talentfile insert talentfile data:{},insert talentfile att data:{}，cost time:{}",
                        talentFileList.size(), talentFileListAtt.size(), System.currentTimeMillis() - startTime);
                    return "1";
                } catch (Exception exc) {
                    LOG.error("init talentfile insert failed and rollback active-handle-fail-throw-exception:{}",
                        exc.getMessage());
                    txhandle.markRollback();
                    // The exception flag is raised and "1" is returned, but the insert-finish flag
                    // stays unset, so the monitor ends only through its timeout and returns "0".
                    ihrAppCache.put("tlmg_talentfile_is_insert_exception" + threadId, "1");
                    ihrAppCache.put("tlmg_talentfile_is_insert_exception_reason" + threadId, exc.getMessage());
                    return "1";
                } finally {
                    txhandle.close();
                }
            }
            return "1";
        }, executorService);
        // 超时监控：超过2min没有写入数据则终止
        return CompletableFuture.supplyAsync(() -> {
            while (true) {
                Long latestTime = ihrAppCache.get("tlmg_talentfile_insert_time" + threadId, Long.class);
                // Seeds the timestamp when none exists yet, so the two-minute window starts when
                // the monitor first runs.
                if (HRObjectUtils.isEmpty(latestTime) || latestTime == 0L) {
                    markInsertDataTime(threadId);
                }
                latestTime = ihrAppCache.get("tlmg_talentfile_insert_time" + threadId, Long.class);
                // For example, a last write at 1,000,000 ms checked at 1,120,001 ms gives 120,001
                // ms, which exceeds 120,000, so the load is stopped.
                if (System.currentTimeMillis() - latestTime > 120000L) {
                    ihrAppCache.put("tlmg_talentfile_is_insert_exception" + threadId, "1");
                    String exceptionReason =
                        ResManager.loadKDString("超过2min没有写入数据，程序终止。", "TalentFileEntityService_2", "tdc-tlmg-formplugin", new Object[0]);
                    ihrAppCache.put("tlmg_talentfile_is_insert_exception_reason" + threadId, exceptionReason);
                    // Cancelling a CompletableFuture does not interrupt its running task. The
                    // saver stops because it reads the exception flag raised just above, and then
                    // deletes its saved rows.
                    saveFuture.cancel(true);
                    LOG.info("init talentfile insert failed because insert data cost more than 2min");
                    return "0";
                }
                if ("1"
                    .equals(ihrAppCache.get("tlmg_talentfile_is_insert_finish" + threadId, String.class))) {
                    return "1";
                }
            }
        }, executorService);
    }

    /**
     * Merges the employee ids of a saved batch into a set cached under this threadId. The set is
     * expected to exist already under that key.
     */
    private void addSuccessGeneTalentFileEmpIdSet(List<DynamicObject> talentFileList, long threadId) {
        Set<Long> employeeSet =
            talentFileList.stream().map(talentFile -> talentFile.getLong("employee_id")).collect(Collectors.toSet());
        Set<Long> savedEmployeeIds =
            ihrAppCache.get("tlmg_talentfile_success_gene_talentfile_empid_set" + threadId, Set.class);
        savedEmployeeIds.addAll(employeeSet);
        LOG.info("addSuccessGeneTalentFileEmpIdSet:{}", employeeSet.size());
        ihrAppCache.put("tlmg_talentfile_success_gene_talentfile_empid_set" + threadId, savedEmployeeIds);
    }

    /**
     * Records the time of the latest successful write; the monitor measures its two-minute limit
     * from this value.
     */
    private void markInsertDataTime(long threadId) {
        ihrAppCache.put("tlmg_talentfile_insert_time" + threadId, System.currentTimeMillis());
    }

    /**
     * The item type of the supplied collection decides what copyTalentFileDy's addNew creates.
     */
    public void setTalentFileColl(DynamicObjectCollection talentFileColl) {
        this.talentFileColl = talentFileColl;
    }

    /**
     * false leaves affiliateadminorg, empgroup and org_id untouched in both file builders.
     */
    public void setChange(boolean change) {
        isChange = change;
    }

    /**
     * Replaces the experience that all builders and updateTalentFile read next.
     */
    public void setExpDy(DynamicObject expDy) {
        this.expDy = expDy;
    }

    /**
     * Prepares the inputs for buildTalentFileDy2BlockingQueue. empEnDy is left unchanged.
     */
    public void setBuildNeedInit(DynamicObject expDy, Map<String, Object> empEnMap, DynamicObject empJobDy, long buId) {
        this.expDy = expDy;
        this.empEnMap = empEnMap;
        this.empJobDy = empJobDy;
        this.buId = buId;
    }

}
