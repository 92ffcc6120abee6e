/*
 * Base for identity sources tied to one string key: load takes this key's record from
 * IdentityData.records into cached and appends entries whose key matches, while subclasses supply
 * readId.
 */
package app.identity;

import java.util.ArrayList;
import java.util.List;

public abstract class IdentitySource {

	private final int firstLimit = 10, secondLimit = 20;
	
	final String key;
	
	List<IdentityEntry> entries;
	
	IdentityRecord cached;
	
	public IdentitySource(String key) {
		this.key = key;
	}

	public final boolean isStale() {
		// Stale when nothing is cached or the cached count is 20 or less, so a count of 21 counts
		// as fresh.
		return cached == null || cached.count <= secondLimit;
	}
	
	public final void load(IdentityData data){
		cached = data.records.get(key);
		
		List<IdentityEntry> items = data.entries;
		if( items != null && items.size() > 0 ){
			if( entries == null ){
				entries = new ArrayList<IdentityEntry>();
			}
			for (IdentityEntry entry : items) {
				if( key.equals(entry.key) ){ entries.add(entry); }
			}
		}
	}
	
	public abstract String readId();
}
