package core.util.kit

object ThreadUtils {
    /** Runs the block before returning: callers refresh from what it loaded right after. */
    fun execute(block: () -> Unit) = block()
}
