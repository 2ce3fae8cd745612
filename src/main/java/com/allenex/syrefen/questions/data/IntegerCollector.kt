package com.allenex.syrefen.questions.data

import kotlinx.coroutines.flow.FlowCollector

// Forwards counts downstream, turning a missing (null) count into zero.
internal class IntegerCollector(
    val downstream: FlowCollector<Int>,
    flow: QuestionRepositoryImpl.IntegerFlow
) : FlowCollector<Int?> {
    /**
     * Zero is emitted rather than skipped, so each upstream emission yields exactly one value
     * downstream.
     */
    override suspend fun emit(value: Int?) {
        downstream.emit(value ?: 0)
    }
}
