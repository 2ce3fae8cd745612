/*
 * Builds a live profile card for one event and derives a QR code bitmap from the newest card.
 * loadProfileCard resolves the profile id, watches five profile fields and pushes each card it
 * builds into dataRelay. getQrCodeBitmap reads only that relay, so it emits nothing until
 * loadProfileCard has been subscribed and has produced a card. Policy title and text, and
 * auth-change notices, come straight from their repositories.
 */
package com.allenex.syrefen.profile.ui.card

import android.content.Context
import com.syrefen.buildHeader
import com.jakewharton.rxrelay2.BehaviorRelay
import com.allenex.syrefen.attendees.data.joinNames
import com.allenex.syrefen.auth.data.AuthTokensRepository
import com.allenex.syrefen.policy.data.PrivacyPolicyRepository
import com.allenex.syrefen.profile.data.ProfilesRepository
import com.allenex.syrefen.profile.data.ProfileTextValue
import com.allenex.syrefen.services.qr.QrCodeService
import io.reactivex.Observable
import org.koin.core.KoinComponent
import org.koin.core.inject

class ProfileCardModel(
    private val context: Context,
    private val eventId: Long
) : ProfileCardSource, KoinComponent {
    private val profiles: ProfilesRepository by inject()
    private val privacyPolicy: PrivacyPolicyRepository by inject()
    private val qrCodeService: QrCodeService by inject()
    private val authTokens: AuthTokensRepository by inject()

    // Latest card data, used to build the QR code
    private val dataRelay: BehaviorRelay<ProfileCard.Data> = BehaviorRelay.create()

    /**
     * switchMap drops the field subscription for an earlier profile id when a new id arrives. A
     * field that is missing or is not a ProfileTextValue becomes null.
     */
    override fun loadProfileCard() =
            profiles.getProfileId(eventId).switchMap { profileId ->
                profiles.observeFieldValues(profileId, setOf("firstName", "lastName", "imageUrl", "company", "position")).map {
                    ProfileCard.Data(
                            eventId,
                            profileId,
                            joinNames(
                                    it.filterIsInstance<ProfileTextValue>().find { it.fieldId == "firstName" }?.value,
                                    it.filterIsInstance<ProfileTextValue>().find { it.fieldId == "lastName" }?.value
                            ),
                            it.filterIsInstance<ProfileTextValue>().find { it.fieldId == "imageUrl" }?.value,
                            it.filterIsInstance<ProfileTextValue>().find { it.fieldId == "company" }?.value,
                            it.filterIsInstance<ProfileTextValue>().find { it.fieldId == "position" }?.value
                    )
                }
            }.doOnNext(dataRelay)

    /**
     * A late subscriber gets the last card at once from the BehaviorRelay. switchMapSingle drops a
     * pending 500x500 generation when a newer card arrives.
     */
    override fun getQrCodeBitmap() = dataRelay.map {
        buildHeader(it.ownerProfileId, it.profileId, it.fullName)
    }.switchMapSingle { qrContent ->
        qrCodeService.generate(qrContent, 500, 500)
    }

    override fun getPolicyTitle() = privacyPolicy.getPolicyTitle(context.resources)

    override fun getPolicyText() = privacyPolicy.getAppPrivacyPolicy(context.resources)

    /**
     * Emits Unit only for credentials whose token is empty and drops every other credential
     * update.
     */
    override fun observeAuthChanges(): Observable<Unit> {
        return authTokens.observeCredentials(eventId)
                .filter { it.isTokenEmpty }
                .map {  }
    }
}
