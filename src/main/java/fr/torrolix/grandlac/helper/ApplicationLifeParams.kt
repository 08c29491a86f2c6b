/*
 * Holds process-wide mutable state in a companion object, read and written statically by any
 * caller and kept for the life of the process.
 */
package fr.torrolix.grandlac.helper

import fr.torrolix.grandlac.push.RemoteMessageKey
import fr.torrolix.ticketvirtuelle.library.models.userresponse.DocumentStatus
import io.reactivex.subjects.ReplaySubject

class ApplicationLifeParams {
    companion object {
        @JvmStatic var isDocumentFragmentOpened: Boolean = false
        @JvmStatic var informedDocumentStatus = DocumentStatus.UNDEFINED
        @JvmStatic var remoteMessageKey = RemoteMessageKey.NONE
        /**
         * With a buffer size of one, a new subscriber receives only the most recently emitted
         * value.
         */
        @JvmStatic var tokenReplaySubject: ReplaySubject<Boolean> = ReplaySubject.createWithSize<Boolean>(1)
    }
}
