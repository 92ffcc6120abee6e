/*
 * Plain mutable holder with two public fields and no logic; both stay null until assigned.
 */
package app.identity;

import java.util.List;
import java.util.Map;

/**
 * The identity data that {@link IdentitySource#load} reads, the counted records by
 * source key and the entries of every source.
 */
public final class IdentityData {

	public Map<String, IdentityRecord> records;

	public List<IdentityEntry> entries;
}
