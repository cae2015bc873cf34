/*
 * Shows a counter screen: a centred, padded column holding a title, the current count and a button
 * that adds one.
 */
package demo.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun DemoScreen() {
    // remember keeps count across recompositions but not across configuration changes; writing it
    // recomposes whatever reads it.
    var count by remember { mutableIntStateOf(0) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Compose Demo — infra 验证")
        Text("Count: $count")
        // count++ writes the state, so the Count text above redraws with the new value; one tap
        // turns 0 into 1.
        Button(onClick = { count++ }) {
            Text("+1")
        }
    }
}
