package com.peltarix.welnelio.composeapp.ride

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.peltarix.welnelio.composeapp.DarkCard
import com.peltarix.welnelio.composeapp.NeonCyan
import com.peltarix.welnelio.composeapp.rememberRemoteBitmap

/**
 * The ride map: the static map picture when there is one, else the route and the pickup (green),
 * destination (red) and driver (cyan) drawn to fit; a button opens the external map.
 */
@Composable
fun RideMapSurface(snapshot: RideMapSnapshot, modifier: Modifier, onOpenExternalMap: (String) -> Unit) {
    val picture by rememberRemoteBitmap(snapshot.imageUrl.ifBlank { null })
    Box(modifier.background(DarkCard)) {
        val image = picture
        if (image != null) {
            Image(image, contentDescription = "Ride map", contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        } else {
            val points = snapshot.routePoints.ifEmpty { listOfNotNull(snapshot.pickupLocation, snapshot.destinationLocation) } +
                listOfNotNull(snapshot.driverLocation)
            Canvas(Modifier.fillMaxSize().padding(24.dp)) {
                if (points.isEmpty()) return@Canvas
                val minLat = points.minOf { it.lat }
                val maxLat = points.maxOf { it.lat }
                val minLng = points.minOf { it.lng }
                val maxLng = points.maxOf { it.lng }
                val spanLat = (maxLat - minLat).takeIf { it > 1e-9 } ?: 1e-3
                val spanLng = (maxLng - minLng).takeIf { it > 1e-9 } ?: 1e-3
                fun at(p: RideLatLng) = Offset(
                    ((p.lng - minLng) / spanLng * size.width).toFloat(),
                    ((maxLat - p.lat) / spanLat * size.height).toFloat(),
                )
                if (snapshot.routePoints.size > 1) {
                    val path = Path().apply {
                        snapshot.routePoints.forEachIndexed { i, p -> at(p).let { if (i == 0) moveTo(it.x, it.y) else lineTo(it.x, it.y) } }
                    }
                    drawPath(path, NeonCyan, style = Stroke(4f))
                }
                snapshot.pickupLocation?.let { drawCircle(Color(0xFF22C55E), 10f, at(it)) }
                snapshot.destinationLocation?.let { drawCircle(Color(0xFFEF4444), 10f, at(it)) }
                snapshot.driverLocation?.let { drawCircle(NeonCyan, 8f, at(it)) }
            }
        }
        Column(Modifier.align(Alignment.BottomStart).padding(8.dp)) {
            if (snapshot.pickupLabel.isNotBlank()) Text("● ${snapshot.pickupLabel}", color = Color(0xFF22C55E))
            if (snapshot.destinationLabel.isNotBlank()) Text("● ${snapshot.destinationLabel}", color = Color(0xFFEF4444))
            if (snapshot.driverLabel.isNotBlank()) Text("● ${snapshot.driverLabel}", color = NeonCyan)
            if (snapshot.distanceKm > 0) Text("${snapshot.distanceKm} km · ${snapshot.durationMin} min ${snapshot.statusLabel}", color = Color.White)
        }
        if (snapshot.openMapsUrl.isNotBlank()) {
            TextButton({ onOpenExternalMap(snapshot.openMapsUrl) }, modifier = Modifier.align(Alignment.TopEnd)) { Text("Open map") }
        }
    }
}
