// Stand-in for Amazon in-app purchasing v1 (a billing service, not part of this project).
package com.amazon.inapp.purchasing;

public class ItemDataResponse {
    public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

    private final ItemDataRequestStatus status;

    public ItemDataResponse(ItemDataRequestStatus status) {
        this.status = status;
    }

    public ItemDataRequestStatus getItemDataRequestStatus() {
        return status;
    }
}
