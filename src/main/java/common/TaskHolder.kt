package common

import java.util.TimerTask

/** A pending task of the oldest location checker, cancelled when the checker shuts down. */
class TaskHolder(val task: TimerTask?)
