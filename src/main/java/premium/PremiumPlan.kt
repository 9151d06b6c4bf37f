/*
 * The two subscription periods a user can pick on the premium screen.
 */
package premium

/** The subscription periods the premium screen offers. */
enum class PremiumPlan {
    YEARLY,
    MONTHLY
}
