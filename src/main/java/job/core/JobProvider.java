/*
 * Contract for objects that can supply their JobHandle through getJob.
 */
package job.core;

import job.JobHandle;

public interface JobProvider {
    JobHandle getJob();
}
