/*
 * Reduces a shop item's documents to one DocumentStatus, then reduces a list of items to the
 * highest of those statuses. At each level the status that isSuperior ranks highest is kept,
 * starting from UNDEFINED.
 */
package fr.torrolix.ticketvirtuelle.library.models.productresponse1_6

import fr.torrolix.ticketvirtuelle.library.models.userresponse.DocumentStatus

/**
 * Null or empty documents give VALID, and so do documents that are all VALID. A null userDocument
 * counts as not valid and is then skipped.
 */
fun ShopItem.getShopItemStatus(): DocumentStatus {
    var maxDocStatus = DocumentStatus.UNDEFINED
    var allDocsValid = true
    this.documents?.let { docs ->
        for (doc in docs) {
            /** simplifie maxDocStatus **/
            if (doc.userDocument?.status != DocumentStatus.VALID) {
                allDocsValid = false
                break
            }
        }
        if (allDocsValid) return DocumentStatus.VALID
        for (doc in docs) {
            doc.userDocument?.let {
                // display only not valid document, so if it's valid, default value is return
                if (it.status == DocumentStatus.VALID) {
                    // Skips only this document and the loop goes on, so VALID never raises the
                    // maximum.
                    return@let
                }
                if (it.status.isSuperior(maxDocStatus)) {
                    maxDocStatus = it.status
                }
            }
        }
        return maxDocStatus
    }
    return DocumentStatus.VALID
}

/**
 * An empty list returns UNDEFINED.
 */
fun List<ShopItem>.getNotificationStatus(): DocumentStatus {
    var maxNotificationStatus = DocumentStatus.UNDEFINED
    for (shopItem in this) {
        val shopItemStatus = shopItem.getShopItemStatus()
        if (shopItemStatus.isSuperior(maxNotificationStatus)) {
            maxNotificationStatus = shopItemStatus
        }
    }
    return maxNotificationStatus
}
