/*
 * Keeps at most one explain task running: submit cancels and releases the current task before
 * starting the new one, and the task empties the slot itself when its timer finishes.
 */
package com.zenlato.app.module.media.live.explain

import com.orhanobut.logger.Logger

/**
 * 讲解图
 */
class ExplainShowController {
    private var mOldExecuteTask: ExplainShowTask? = null

    fun submit(task: ExplainShowTask) {
        // Clearing first stops the old job, so its finish callback cannot null out the new task.
        clear()
        mOldExecuteTask = task
        execute()
    }

    fun execute() {
        //创建一个协程，发射任务执行、延时后调用complete。如果中间被取消，则协程一起取消
        mOldExecuteTask?.execute {
            Logger.d("任务(${mOldExecuteTask!!.name})执行完毕")
            mOldExecuteTask!!.complete()
            mOldExecuteTask = null
        }
    }

    fun clear() {
        mOldExecuteTask?.let {
            it.cancel()
            mOldExecuteTask!!.clear()
            mOldExecuteTask = null
        }
    }

    companion object {
        private var mController: ExplainShowController? = null

        fun get(): ExplainShowController {
            return mController ?: ExplainShowController().also {
                mController = it
            }
        }
    }
}
