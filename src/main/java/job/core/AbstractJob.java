/*
 * Abstract base that joins the JobHandle and JobProvider contracts and adds no members.
 */
package job.core;

import job.JobHandle;

public abstract class AbstractJob implements JobHandle, JobProvider {
}
