/*
 * Static helpers over the xUtils database for answer rows, read records and download records.
 * Every call opens the database through DbUtils.create and catches DbException by printing it, so
 * failures never reach callers: reads return an empty list and writes do nothing. Rows are
 * selected by TaskID, answers also by QuestionID, and updateSaved moves IsSave from "0" to "1".
 */
package com.zalrino.sunnytask.dao;

import android.content.Context;

import com.zalrino.sunnytask.bean.HomeworkBean;
import com.zalrino.sunnytask.bean.ReadRecord;
import com.zalrino.sunnytask.bean.UploadHomeworkBean;
import com.zalrino.sunnytask.download.DownloadInfo;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：做题的作答（HomeworkBean）、朗读记录（ReadRecord）与下载记录。IsSave "0" 表示还未上传。
 */
public class DataBaseUtil {

	/** 任务中还未上传的作答 */
	public static List<HomeworkBean> findUnSaveQuestionList(Context context, String taskId) {
		// Both conditions compare text, so IsSave must be stored as the string "0" for a row to
		// match.
		return find(context, Selector.from(HomeworkBean.class).where("TaskID", "=", taskId).and("IsSave", "=", "0"));
	}

	/** 任务中的全部作答 */
	public static List<HomeworkBean> findAllQuestionList(Context context, String taskId) {
		return find(context, Selector.from(HomeworkBean.class).where("TaskID", "=", taskId));
	}

	/** 任务中的全部朗读记录 */
	public static List<ReadRecord> findAllRecordList(Context context, String taskId) {
		return find(context, Selector.from(ReadRecord.class).where("TaskID", "=", taskId));
	}

	private static <T> List<T> find(Context context, Selector selector) {
		try {
			// The element type is unchecked; it is whatever class the selector was built from.
			return DbUtils.create(context).findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
			// A new empty list rather than null, so callers can iterate without checking; a failed
			// read looks the same as having no rows.
			return new ArrayList<T>();
		}
	}

	/** 保存一道题的作答：同一任务同一题只保留一行 */
	public static void insertQuestionBean(Context context, HomeworkBean bean) {
		try {
			DbUtils db = DbUtils.create(context);
			// Only a bean without an id is looked up: a fresh bean for task T and question Q takes
			// the id of the existing T/Q row, so saveOrUpdate overwrites that row instead of
			// adding a second one.
			if (bean.getId() == 0) {
				HomeworkBean old = db.findFirst(Selector.from(HomeworkBean.class)
						.where("TaskID", "=", bean.getTaskID()).and("QuestionID", "=", bean.getQuestionID()));
				if (old != null) {
					bean.setId(old.getId());
				}
			}
			db.saveOrUpdate(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves one bean at a time, each with its own lookup and no transaction, so a failure partway
	 * leaves the earlier beans saved.
	 */
	public static void insertQuestionBeanList(Context context, List<HomeworkBean> beans) {
		for (HomeworkBean bean : beans) {
			insertQuestionBean(context, bean);
		}
	}

	public static void insertReadRecord(Context context, ReadRecord record) {
		try {
			// Unlike insertQuestionBean there is no lookup by task and question, so a record
			// matches an existing row only by its own id.
			DbUtils.create(context).saveOrUpdate(record);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 上传成功后，把这些作答和朗读记录标为已上传 */
	public static void updateSaved(Context context, List<UploadHomeworkBean> beans, List<ReadRecord> records) {
		try {
			DbUtils db = DbUtils.create(context);
			for (UploadHomeworkBean bean : beans) {
				// Matches on the task ID in settings at call time, not a task stored on the bean,
				// so this must run while that task is still current.
				HomeworkBean row = db.findFirst(Selector.from(HomeworkBean.class).where("TaskID", "=",
						SharedPreferencesUtil.getStuTaskID()).and("QuestionID", "=", bean.getQuestionID()));
				if (row != null) {
					row.setIsSave("1");
					// Only the IsSave column is written; the rest of the row stays as stored.
					db.update(row, "IsSave");
				}
			}
			for (ReadRecord record : records) {
				// Each record is changed in memory as well and then written whole.
				record.setIsSave("1");
				db.saveOrUpdate(record);
			}
		} catch (DbException e) {
			// An exception ends the loops; rows handled before it stay marked.
			e.printStackTrace();
		}
	}

	/** 提交作业后删除该任务的本地数据 */
	public static void deleteTask(Context context, String taskId) {
		try {
			DbUtils db = DbUtils.create(context);
			// Removes the answers and read records of one task; download records are left alone.
			db.delete(HomeworkBean.class, WhereBuilder.b("TaskID", "=", taskId));
			db.delete(ReadRecord.class, WhereBuilder.b("TaskID", "=", taskId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAllTask(Context context) {
		try {
			DbUtils db = DbUtils.create(context);
			db.deleteAll(HomeworkBean.class);
			db.deleteAll(ReadRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 删除下载记录 */
	public static void deleteDeload(Context context) {
		try {
			// Clears only the database rows; a DownloadManager already created keeps its in-memory
			// list of records.
			DbUtils.create(context).deleteAll(DownloadInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
