package app.entry

import app.select.SelectionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Takes a newly chosen id once and launches the follow-up work for it;
 * the same id again is ignored.
 */
class HandleInputLambda(private val viewModel: SelectionViewModel, private val scope: CoroutineScope, private val immediate: Boolean) : (Int, String) -> Unit {
    override fun invoke(index: Int, id: String) {
        // lastId is set before launching, so a repeat of the same id never launches twice; only
        // the latest id is compared, so the sequence A, B, A launches three times.
        if (viewModel.lastId != id) {
            viewModel.lastId = id
            scope.launch { viewModel.select(index, immediate) }
        }
    }
}
