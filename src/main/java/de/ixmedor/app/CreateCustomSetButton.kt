package de.ixmedor.app

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun CreateCustomSetButton(onCreate: () -> Unit) {
    // Opens the dialog for creating a new custom set.
    Button(onClick = onCreate) {
        Text("New set")
    }
}
