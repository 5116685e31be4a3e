package de.ixmedor.app

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun CreateCustomSetButton(showCreateCustomSetState: MutableState<Boolean>) {
    // Opens the dialog for creating a new custom set.
    val onClick: () -> Unit = remember { { showCreateCustomSetState.value = true } }
    Button(onClick = onClick) {
        Text("New set")
    }
}
