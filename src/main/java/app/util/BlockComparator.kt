package app.util

import at.apa.pdfwlclient.data.model.issue.Block

/**
 * Orders page blocks in reading order: top to bottom, then left to right.
 */
class BlockComparator : Comparator<Block> {
    override fun compare(block1: Block, block2: Block): Int =
        compareValuesBy(block1, block2, { it.blockTopLeftY }, { it.blockTopLeftX })
}
