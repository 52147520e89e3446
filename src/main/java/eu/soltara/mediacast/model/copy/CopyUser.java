package eu.soltara.mediacast.model.copy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The Copy cloud user, read from its REST JSON: the name and the storage used of the quota.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CopyUser {
    @JsonProperty("first_name")
    private String name;
    @JsonProperty("last_name")
    private String surname;
    private Storage storage;

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public Storage getStorage() {
        return storage;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Storage {
        private long used;
        private long quota;

        public long getUsed() {
            return used;
        }

        public long getQuota() {
            return quota;
        }
    }
}
