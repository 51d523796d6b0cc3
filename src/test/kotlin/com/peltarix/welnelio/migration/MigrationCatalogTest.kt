/*
 * Checks that the migration reference catalogs load whole: Authentication is the first domain and
 * lists SignupActivity, every domain has screens and notes, stages and adaptations are present,
 * every screen group has activities, and the workflow opens with First Launch.
 */
package com.peltarix.welnelio.migration

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MigrationCatalogTest {
    @Test
    fun catalogReadsBackWhole() {
        val domains = ReferenceInventory.featureDomains
        assertEquals("Authentication", domains.first().name)
        assertTrue("SignupActivity" in domains.first().screens)
        assertTrue(domains.all { it.screens.isNotEmpty() && it.notes.isNotBlank() })
        assertTrue(ReferenceInventory.migrationStages.isNotEmpty() && ReferenceInventory.platformAdaptations.isNotEmpty())
        val screenGroups = AndroidReferenceCatalog.screenGroups
        assertTrue(screenGroups.all { it.activities.isNotEmpty() })
        assertEquals("First Launch", AndroidReferenceCatalog.workflowSteps.first().name)
    }
}
