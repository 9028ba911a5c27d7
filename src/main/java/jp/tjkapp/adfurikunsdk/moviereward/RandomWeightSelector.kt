package jp.tjkapp.adfurikunsdk.moviereward

import kotlin.random.Random

/**
 * Weighted random draw without putting back: each entity is drawn with the chance weight / total
 * of what is left, and a drawn entity leaves the pool.
 */
class RandomWeightSelector {
    class Entity(val key: String, val weight: Int, val userdata: Any?)

    private val entities = ArrayList<Entity>()

    fun add(key: String, weight: Int, userdata: Any?) {
        entities.add(Entity(key, weight, userdata))
    }

    // Null once nothing with a positive weight is left, so zero weights are never drawn.
    fun nextEntity(): Entity? {
        // Negative weights count as 0. For example, weights 3, 0, 1 give a total of 4: points 0 to
        // 2 draw the first entity and 3 draws the third.
        val total = entities.sumOf { it.weight.coerceAtLeast(0) }
        if (total <= 0) return null
        var point = Random.nextInt(total)
        val iterator = entities.iterator()
        while (iterator.hasNext()) {
            val entity = iterator.next()
            point -= entity.weight.coerceAtLeast(0)
            if (point < 0) {
                iterator.remove()
                return entity
            }
        }
        return null
    }
}
