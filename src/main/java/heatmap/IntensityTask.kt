/*
 * Pairs an intensity level with the pending Firestore query for that level's features.
 */
package heatmap

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QuerySnapshot
import com.lorvirex.earthquake.usecases.common.Intensity

class IntensityTask(val intensity: Intensity, val task: Task<QuerySnapshot>)
