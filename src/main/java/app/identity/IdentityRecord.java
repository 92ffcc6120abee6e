/*
 * Plain holder of one int count, zero until assigned.
 */
package app.identity;

/**
 * What is recorded for one source key; {@link IdentitySource#isStale} reads its count.
 */
public final class IdentityRecord {

	public int count;
}
