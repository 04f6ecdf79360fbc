/*
 * Decides which keys the provider allows for each access type. Type 1 allows guid, engine_config
 * and both consent keys, and type 2 allows only the two consent keys. Any other type or key is
 * refused.
 */
package com.lorsatia.tbird.sdk.contentprovider;

public final class TweetyBirdContentProvider extends BaseContentProvider {
    @Override
    public final boolean checkAccess(String utilUrl, int type) {
      boolean z = false;
        switch (type) {
            case 1:
                switch (utilUrl) {
                    case "guid":
                    case "engine_config":
                    case "data_consent_local":
                    case "data_consent_remote":
                        z = true;

                        break;

                    default:
                        z= false;
                }
                break;
            // Matching keys return at once. Any other key falls out of the switch with z still
            // false.
            case 2:
                switch (utilUrl) {
                    case "data_consent_local":
                    case "data_consent_remote":
                        return true;
                }
        }

        return z;
    }
}
