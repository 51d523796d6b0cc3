/*
 * Replaces each draft section with the snapshot's section when it is non-null, and keeps the
 * draft's own value when the snapshot or that section is null.
 */
package com.peltarix.welnelio.composeapp.ride

internal fun DriverApplicationDraft.withUpdatedStatus(
    application: DriverApplicationSnapshot? = null
): DriverApplicationDraft =
    copy(
        personalInfo = application?.personalInfo ?: personalInfo,
        licenseInfo = application?.licenseInfo ?: licenseInfo,
        vehicleInfo = application?.vehicleInfo ?: vehicleInfo,
        paymentInfo = application?.paymentInfo ?: paymentInfo,
        documents = application?.documents ?: documents
    )
