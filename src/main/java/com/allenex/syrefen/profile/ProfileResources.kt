package com.allenex.syrefen.profile

// The profile screens read their resources through these names.
typealias ProfileIds = R.id
typealias ProfileStrings = R.string
typealias ProfileDrawables = R.drawable
typealias ProfileAttrs = R.attr
typealias Styles = R.style

