package scanserver.util.hibernate.dbupgradejobs;

import com.miriria.tc.model.object.BatchEnums;
import com.miriria.tc.model.object.BatchEnums.Queue;
import com.miriria.workflow.Process;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import scanclient.model.auth.User;

import daltetec.model.workflow.LinearStepImpl;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.WorkflowImpl;
import daltetec.util.SafeMethods;

import scanserver.util.hibernate.HibernateJob;

public class UpgradeJob2_6_1To2_6_2 extends HibernateJob {
    private static final String SERVER_ACTOR_ID;
    private static final String RELEASED_ACTOR_ID;
    private static final String DB_VERSION_START;
    private static final String DB_VERSION_END;
    private static final String[] upgradeStrings;

    // decodes the string table from length-prefixed encoded chunks
    static {
        String[] decoded = new String[34];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        main_loop:
        while (true) {
            int key = 33;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                String value = decode(key, toChars(chunk));
                switch (stage) {
                    case 0: {
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        upgradeStrings = decoded;
                        DB_VERSION_END = upgradeStrings[12];
                        DB_VERSION_START = upgradeStrings[23];
                        RELEASED_ACTOR_ID = upgradeStrings[9];
                        SERVER_ACTOR_ID = upgradeStrings[10];
                        break main_loop;
                    }
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            continue main_loop;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\b';
                        pos = -1;
                        break;
                }
                key = 209;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }

    @Override
    protected void execute() {
        Session s = newSession();

        try {
            s.beginTransaction();

            Query q = s.createSQLQuery(String.format(upgradeStrings[3], DB_VERSION_START, DB_VERSION_START));
            if (q.executeUpdate() != 1)
                throw new RuntimeException(upgradeStrings[22]);

            q = s.createSQLQuery(upgradeStrings[5])
                    .addScalar(upgradeStrings[2], Hibernate.INTEGER)
                    .addScalar(upgradeStrings[1], Hibernate.STRING);

            List<Object[]> rows = q.list();
            Map<Integer, WorkflowImpl> batchClassIdToWorkflow = new HashMap<Integer, WorkflowImpl>((int) (rows.size() / 0.75) + 1);

            for (Object[] row : rows) {
                Integer batchClassId = ((Number) row[0]).intValue();
                String queueName = (String) row[1];
                boolean forceSingleUser = queueName != null && queueName.trim().equals("");

                WorkflowImpl workflow = new WorkflowImpl();
                LinearStepImpl stepCurrent = new LinearStepImpl();
                workflow.setStartStep(stepCurrent);
                stepCurrent.setActivity(upgradeStrings[26]);
                stepCurrent.setName(upgradeStrings[4]);
                workflow.addStep(stepCurrent);

                LinearStepImpl stepNext = new LinearStepImpl();
                stepCurrent.setStepFollowing(stepNext);
                stepCurrent = stepNext;

                if (forceSingleUser) {
                    stepCurrent.setActivity(upgradeStrings[28]);
                    stepCurrent.setName(upgradeStrings[18]);
                    workflow.addStep(stepCurrent);

                    stepNext = new LinearStepImpl();
                    stepCurrent.setStepFollowing(stepNext);
                    stepCurrent = stepNext;
                }

                stepCurrent.setActivity(upgradeStrings[17]);
                stepCurrent.setName(upgradeStrings[11]);
                workflow.addStep(stepCurrent);

                s.save(workflow);
                s.flush();

                int updateCount = s.createSQLQuery(upgradeStrings[19])
                        .setLong(upgradeStrings[29], workflow.getId())
                        .setLong(upgradeStrings[13], batchClassId.intValue())
                        .executeUpdate();
                if (updateCount != 1)
                    throw new RuntimeException(String.format(upgradeStrings[14], updateCount, batchClassId, workflow.getId()));

                batchClassIdToWorkflow.put(batchClassId, workflow);
            }

            User defaultUser = (User) s.createCriteria(User.class)
                    .add(Restrictions.eq(upgradeStrings[6], upgradeStrings[30]))
                    .add(Restrictions.eq(upgradeStrings[24], upgradeStrings[33]))
                    .uniqueResult();

            Date finished = new Date();

            q = s.createSQLQuery(upgradeStrings[16])
                    .addScalar(upgradeStrings[2], Hibernate.INTEGER)
                    .addScalar(upgradeStrings[21], Hibernate.STRING)
                    .addScalar(upgradeStrings[15], Hibernate.STRING)
                    .addScalar(upgradeStrings[13], Hibernate.INTEGER)
                    .addScalar(upgradeStrings[32], Hibernate.INTEGER)
                    .addScalar(upgradeStrings[27], Hibernate.TIMESTAMP)
                    .addScalar(upgradeStrings[31], Hibernate.STRING)
            ;

            rows = q.list();

            for (Object[] row : rows) {
                int i = 0;
                Integer nodeId = ((Number) row[i++]).intValue();
                String queueName = (String) row[i++];
                BatchEnums.Mode mode = BatchEnums.Mode.valueOf((String) row[i++]);
                Integer batchClassId = ((Number) row[i++]).intValue();
                Integer assignedUserId = row[i++] == null ? 0 : ((Number) row[i - 1]).intValue();
                Date assignedTs = (Date) row[i++];
                String userSessionId = (String) row[i++];
                String assignedActorId;

                WorkflowImpl workflow = batchClassIdToWorkflow.get(batchClassId);
                if (workflow == null)
                    throw new RuntimeException(upgradeStrings[25] + batchClassId);

                StepImpl scanStep = workflow.getStepByName(upgradeStrings[4]);
                StepImpl lockStep = workflow.getStepByName(upgradeStrings[18]);
                StepImpl indexStep = workflow.getStepByName(upgradeStrings[11]);

                ProcessImpl process = new ProcessImpl(workflow);
                process.setNodeId(nodeId);

                if (queueName.equals(Queue.SCAN.name())) {
                    process.setStepCurrent(scanStep);
                    if (mode == BatchEnums.Mode.READY)
                        process.setStepState(Process.StepState.SUSPENDED);
                    else
                        process.setStepState(Process.StepState.fromMode(mode));

                } else if (queueName.equals(Queue.INDEX.name())) {
                    if (lockStep != null) { // forceSingleUser==true
                        process.getStepsCompleted().add(
                                new ProcessImpl.
                                        CompletedStepEntry(scanStep, defaultUser, finished, finished));

                        process.setStepCurrent(lockStep);
                        process.setStepState(Process.StepState.fromMode(
                                BatchEnums.Mode.valueOf((String) row[2])));

                    } else {
                        process.setStepCurrent(scanStep);
                        if (mode == BatchEnums.Mode.READY)
                            process.setStepState(Process.StepState.SUSPENDED);
                        else
                            process.setStepState(Process.StepState.fromMode(mode));
                    }
                } else if (queueName.equals(Queue.RELEASE.name())) {
                    process.getStepsCompleted().add(
                            new ProcessImpl.CompletedStepEntry(scanStep, defaultUser, finished, finished));

                    if (lockStep != null) {
                        process.getStepsCompleted().add(
                                new ProcessImpl.CompletedStepEntry(lockStep, defaultUser, finished, finished));
                    }

                    process.setStepCurrent(indexStep);
                    process.setStepState(Process.StepState.fromMode(
                            BatchEnums.Mode.valueOf((String) row[2])));
                } else if (queueName.equals(Queue.FINISH.name())) {
                    process.getStepsCompleted().add(
                            new ProcessImpl.CompletedStepEntry(scanStep, defaultUser, finished, finished));

                    if (lockStep != null) {
                        process.getStepsCompleted().add(
                                new ProcessImpl.CompletedStepEntry(lockStep, defaultUser, finished, finished));
                    }

                    process.getStepsCompleted().add(
                            new ProcessImpl.CompletedStepEntry(indexStep, defaultUser, finished, finished));

                    process.setStepCurrent(null);
                    process.setStepState(null);

                } else if (queueName.equals(Queue.ERROR.name())) {
                    process.setStepCurrent(scanStep);
                    process.setStepState(Process.StepState.ERROR);

                } else {
                    process.setStepCurrent(scanStep);
                    process.setStepState(Process.StepState.READY);
                }

                if (mode.name().equals(BatchEnums.Mode.LOCKED.name())) {
                    User assignedUser;
                    if (queueName.equals(Queue.RELEASE.name())) {
                        assignedUser = null;
                        assignedActorId = RELEASED_ACTOR_ID;
                    } else {
                        if (assignedUserId != 0) {
                            assignedUser = (User) s.createQuery(upgradeStrings[7])
                                    .setInteger(upgradeStrings[0], assignedUserId)
                                    .uniqueResult();
                        } else { // no assigned user: fall back to the default user
                            assignedUser = (User) s.createQuery(upgradeStrings[20])
                                    .setString(upgradeStrings[6], upgradeStrings[30])
                                    .setString(upgradeStrings[24], upgradeStrings[33])
                                    .uniqueResult();

                        }
                        assignedActorId = SERVER_ACTOR_ID;
                    }

                    /* this is currently locked need to have enough information to unlock */
                    process.setAssignedUser(assignedUser);
                    process.setAssignedAt(assignedTs);
                    process.setUserSessionId(userSessionId);
                    process.setAssignedActor(assignedActorId);
                }

                s.save(process);
                s.flush();

                // evict processes and workflows as we could be processing a lot of work
                s.evict(workflow);
                s.evict(process);
            }

            q = s.createSQLQuery(String.format(upgradeStrings[8], DB_VERSION_END, DB_VERSION_START));
            if (q.executeUpdate() != 1)
                throw new RuntimeException(upgradeStrings[22]);

            s.getTransaction().commit();

        } catch (Exception e) {
            SafeMethods.rollback(s.getTransaction());
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);

        } finally {
            SafeMethods.close(s);
        }
    }

    // single-character chunks get their first char masked before decoding
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    // XORs each char with the key and a position-dependent mask
    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 167;
                    break;
                case 1:
                    mask = 147;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 87;
                    break;
                case 4:
                    mask = 215;
                    break;
                case 5:
                    mask = 187;
                    break;
                default:
                    mask = 31;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
