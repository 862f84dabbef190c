/*
 * Stores video download records in the SQLite table table_video through DataUtils and keeps
 * in-memory cancellation flags per download URL. createNewCourse first takes the next mOrder from
 * getNextOrder and then inserts the bean. The list and bean readers map the columns back into
 * CataLogBean by position. The listing queries sort by ascending mOrder, which upDateOrder can
 * change. The queries treat videoStatus 1 as finished and 0 or -2 as still on the download page.
 * The cancellation map is shared static state: addThread marks a URL as running, onPause flags it,
 * and isCanceled is polled by the download loop.
 */
package com.renvavel.fzsw.util;

import android.content.Context;
import android.database.Cursor;

import com.renvavel.fzsw.bean.CataLogBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseDownDataManager {

    /**
     * Keyed by download URL; false means the download may go on, true means a stop was requested.
     */
    private static Map<String, Boolean> downLoadCancelledMap = new HashMap<>();

    public static void addThread(String url){
        downLoadCancelledMap.put(url, false);
    }


    public static boolean isCanceled(String url) {
        Boolean cancelled = downLoadCancelledMap.get(url);
        // A URL that was never registered looks up as null and counts as cancelled, so addThread
        // must run before a worker starts polling.
        return cancelled == null || cancelled;
    }


    public static void onPause(String url) {
        // Only registered URLs are flagged, so pausing an unknown URL adds no entry; isCanceled
        // already reports true for it.
        if (downLoadCancelledMap.containsKey(url))
            downLoadCancelledMap.put(url, true);
    }


    public static int getNextOrder(Context context){
        // The aggregate query returns a single row, so the loop body runs once; if the largest
        // stored order is 4, the next order is 5.
        Cursor c = DataUtils.rawQuery(context,"select max(mOrder) from table_video");
        int order = 0;
        try{
            while ((c.moveToNext())) {
                order = c.getInt(0)+1;
            }
        }finally {
            if (c!=null){
                c.close();
            }
        }
        return order;
    }

    public static List<CataLogBean> getCourseList(Context context){
         // Delegates to initCourseList, so each call reads the database again and returns a new
         // list.
         return initCourseList(context);
    }

    public static void createNewCourse(final Context context, final CataLogBean bean){

        // The order is set before the insert so the new row sorts after every existing row in the
        // ordered queries.
        bean.setmOrder(getNextOrder(context));

            synchronized (new Object()){
                try {
                    // The readers map select * columns by position 0 to 10, in the same order as
                    // the columns named here, from mOrder to bookType.
                    DataUtils.execSQL(context, "insert into table_video(mOrder , courseId , parentId ,courseName , videoFileSize , videoDownSize , videoPath ,videoUrl , videoStatus , videoDownProgress , bookType) values (?,?,?,?,?,?,?,?,?,?,?)",
                            bean.getmOrder(), bean.getResourceId(),bean.getBookId(),bean.getResourceName(), bean.getFileSize(),bean.getVideoDownSize(),bean.getVideoPath() ,
                            bean.getResourceUrl(),bean.getVideoState(), bean.getVideoDownProgress(), bean.getBookType());
                }catch (Exception e){
                    // A failed insert is only logged, and the bean keeps the mOrder it was given.
                    e.printStackTrace();
                }
            }
    }
    public static List<CataLogBean> initCourseList(Context context) {
        List<CataLogBean> list = new ArrayList<>();
        // Returns every row regardless of status.
        Cursor c = DataUtils.rawQuery(context, "select * from table_video order by mOrder asc");//按从小到大排列
        try {
            while (c.moveToNext()) {
                CataLogBean todo = new CataLogBean();
                // Column indexes follow the insert order: 0 mOrder, 1 courseId, 2 parentId, 3
                // name, 4 file size, 5 downloaded size, 6 path, 7 URL, 8 status, 9 progress, 10
                // book type.
                todo.setmOrder(c.getInt(0));
                todo.setResourceId(c.getString(1));
                todo.setBookId(c.getString(2));
                todo.setResourceName(c.getString(3));
                todo.setFileSize(c.getInt(4));
                todo.setVideoDownSize(c.getInt(5));
                todo.setVideoPath(c.getString(6));
                todo.setResourceUrl(c.getString(7));
                todo.setVideoState(c.getInt(8));
                todo.setVideoDownProgress(c.getDouble(9));
                todo.setBookType(c.getString(10));
                list.add(todo);
            }

        } catch (Exception e) {
            // A read error is logged, and the rows mapped before it are still returned.
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }
    /**
     * 查询某本学习手册下是否有已下载完成的视频
     */
    public static boolean getExistByParent(final Context context, String parentId){
        // Returns true as soon as the first finished row for this parentId is found; further rows
        // are not read.
        Cursor cursor = DataUtils.rawQuery(context,"select * from table_video where videoStatus = 1 and parentId = ? order by mOrder asc",parentId);
         try {
             if (cursor.moveToNext()){
                 return true;
             }
         }catch (Exception e){
             e.printStackTrace();
         }finally {
             if (cursor!=null){
                 cursor.close();
             }
         }
        return false;
    }
    /**
     * 下载页面的初始化列表 (未下载完成)
     */
    public static List<CataLogBean> initCourseListByDownLoad(Context context) {
        List<CataLogBean> list = new ArrayList<>();
        // Status 0 and status -2 are the states this query treats as unfinished; finished rows
        // (status 1) are left out.
        Cursor c = DataUtils.rawQuery(context, "select * from table_video where videoStatus = 0 or videoStatus = -2 order by mOrder asc");//按从小到大排列
        try {
            while (c.moveToNext()) {
                CataLogBean todo = new CataLogBean();
                todo.setmOrder(c.getInt(0));
                todo.setResourceId(c.getString(1));
                todo.setBookId(c.getString(2));
                todo.setResourceName(c.getString(3));
                todo.setFileSize(c.getInt(4));
                todo.setVideoDownSize(c.getInt(5));
                todo.setVideoPath(c.getString(6));
                todo.setResourceUrl(c.getString(7));
                todo.setVideoState(c.getInt(8));
                todo.setVideoDownProgress(c.getDouble(9));
                todo.setBookType(c.getString(10));
                list.add(todo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    /**
     * 某本学习手册下已下载完成的列表
     */
    public static List<CataLogBean> initCourseListByDone(Context context, String bookId) {
        List<CataLogBean> list = new ArrayList<>();
        // Uses the same filter as getExistByParent, but returns every matching row instead of a
        // yes or no.
        Cursor cursor = DataUtils.rawQuery(context, "select * from table_video where videoStatus = 1 and parentId = ? order by mOrder asc",bookId);//按从小到大排列
        try {
            while (cursor.moveToNext()) {
                CataLogBean todo = new CataLogBean();
                todo.setmOrder(cursor.getInt(0));
                todo.setResourceId(cursor.getString(1));
                todo.setBookId(cursor.getString(2));
                todo.setResourceName(cursor.getString(3));
                todo.setFileSize(cursor.getInt(4));
                todo.setVideoDownSize(cursor.getInt(5));
                todo.setVideoPath(cursor.getString(6));
                todo.setResourceUrl(cursor.getString(7));
                todo.setVideoState(cursor.getInt(8));
                todo.setVideoDownProgress(cursor.getDouble(9));
                todo.setBookType(cursor.getString(10));
                list.add(todo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }



    /**
     * 根据条件来查询list
     */
    public static ArrayList<CataLogBean> initList(Context context,String bookType, String searchCondition) {

        ArrayList<CataLogBean> list = new ArrayList<>();
        // bookType is bound to the courseType column, and searchCondition is matched against
        // parentId.
        Cursor c = DataUtils.rawQuery(context, "select * from table_video where courseType=? and parentId=? order by mOrder asc", bookType,searchCondition);//按从小到大排列
        try {
            while (c.moveToNext()) {
                CataLogBean todo = new CataLogBean();
                todo.setmOrder(c.getInt(0));
                todo.setResourceId(c.getString(1));

                todo.setBookId(c.getString(2));
                todo.setResourceName(c.getString(3));
                todo.setFileSize(c.getInt(4));
                todo.setVideoDownSize(c.getInt(5));

                todo.setVideoPath(c.getString(6));
                todo.setResourceUrl(c.getString(7));
                todo.setVideoState(c.getInt(8));
                todo.setVideoDownProgress(c.getDouble(9));
                todo.setBookType(c.getString(10));
                list.add(todo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return list;
    }




    /**
     * 删除数据库、和列表中的课程信息，并删除本地文件
     *
     * @param context
     * @param catalogBean
     */
    public static void deleteCourse(final Context context , final CataLogBean catalogBean) {
        synchronized (new Object()){
            // Rows are matched by courseId, which createNewCourse fills from the bean's resource
            // id.
            DataUtils.execSQL(context, "delete from table_video where courseId=?", catalogBean.getResourceId());
            getCourseList(context).remove(catalogBean);
            // The caller's bean is reset to NO_CACHE, so screens holding it show it as not cached.
            catalogBean.setVideoState(CataLogBean.NO_CACHE);
            // Local files are removed only when a path was recorded; an empty path skips the
            // deletion.
            if (!StringUtils.isEmpty(catalogBean.getVideoPath()))
                FileUtils.delFolder(catalogBean.getVideoPath());
        }

    }

    public static void upDateVideoState(final Context context ,final String courseId , final int videoState){
        // Changes only the status column, so the row moves in or out of the status-filtered lists
        // above.
        DataUtils.execSQL(context,"update table_video set videoStatus=? where courseId=?",videoState,courseId);
    }

    public static void upDateVideoDownLoadProgress(final Context context ,final String courseId , final double videoDownLoadProgress){
        // Only the progress column changes and videoDownSize stays as it was; the overload below
        // updates both in one statement.
        DataUtils.execSQL(context,"update table_video set videoDownProgress=? where courseId=?",String.valueOf(videoDownLoadProgress),courseId);
    }

    public static void upDateVideoDownLoadProgress(final Context context ,final String courseId , final double videoDownLoadProgress , final long videoDownSize){
        // Both values are bound as strings in a single update, so size and progress are written
        // together.
        DataUtils.execSQL(context,"update table_video set videoDownSize=? , videoDownProgress=? where courseId=?",String.valueOf(videoDownSize),String.valueOf(videoDownLoadProgress),courseId);
    }


    /**
     * 查询当前courseId的课程是否存在数据库中
     */
    public static boolean getExist(final Context context, String courseId){
        // Returns true if any row has this courseId, whatever its status.
        Cursor cursor = DataUtils.rawQuery(context,"select * from table_video where courseId=?",courseId);
        try {
            if (cursor.moveToNext()){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor!=null){
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 查询当前courseId的课程是否存在数据库中且加载完成
     */
    public static boolean getExistComplete(final Context context, String courseId){
        // The finished status is bound as the string "1" to match the rows that the other queries
        // select with videoStatus = 1.
        Cursor cursor = DataUtils.rawQuery(context,"select * from table_video where courseId=? and videoStatus=?",courseId,"1");
        try {
            if (cursor.moveToNext()){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor!=null){
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 根据course返回一个数据bean
     */
    public static CataLogBean getCourseBean(Context context ,String courseId){
        // When no row matches, an empty bean is returned instead of null; when several rows match,
        // the last one read overwrites the earlier ones.
        CataLogBean ctl = new CataLogBean();
        Cursor c = DataUtils.rawQuery(context, "select * from table_video where courseId=?", courseId);
        try {
            while (c.moveToNext()) {
                ctl.setmOrder(c.getInt(0));
                ctl.setResourceId(c.getString(1));

                ctl.setBookId(c.getString(2));
                ctl.setResourceName(c.getString(3));
                ctl.setFileSize(c.getInt(4));
                ctl.setVideoDownSize(c.getInt(5));

                ctl.setVideoPath(c.getString(6));
                ctl.setResourceUrl(c.getString(7));
                ctl.setVideoState(c.getInt(8));
                ctl.setVideoDownProgress(c.getDouble(9));
                ctl.setBookType(c.getString(10));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return ctl;
    }

    /**
     * 更新下载任务顺序
      */
    public static void upDateOrder(Context context, String courseId , int order){
        // The new order changes where the task appears in every query above that sorts by mOrder
        // ascending.
        DataUtils.execSQL(context,"update table_video set mOrder=? where courseId=?",order,courseId);
    }

}
