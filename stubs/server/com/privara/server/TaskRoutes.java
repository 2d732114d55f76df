/*
 * Replacement for the app's backend (stand-in server for runs and tests): tasks and their user
 * states: task/query_task_center_for_android, task/query_my_task, task/task_detail,
 * task/attend_task, task/finish_task, task/timeout_task, task/new_task_reminder,
 * screenshot/upload_screenshot and activity_task_detail (the check-in rules page).
 *
 * The data file's "tasks" hold the tasks as the parsers read them (typeCondition as an object; it
 * is sent as the JSON string the parser expects); "taskStates" holds per uid and task id what the
 * user did: {status: attended|reviewing|timeout|finished|failed, prizeId, attendTime, finishTime,
 * screenshots}. A task is open between its startTime and endTime while leftAttendUsers lasts; a
 * step of a line task opens when the step before it is finished. Finishing pays the chosen prize:
 * coins (prizeType 0) to the account's balance, cash (prizeType 4, yuan) to the promoter wallet,
 * goods (1, 2) from the prize's stock.
 */
package com.privara.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class TaskRoutes {

    private TaskRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // the open, coming and ended top-level tasks, one page over the three lists in that order
        routes.put("task/query_task_center_for_android", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int uid = r.uid("uid");
                String now = ServerState.now("yyyy-MM-dd HH:mm:ss");
                List<JSONObject> all = new ArrayList<JSONObject>();
                for (String phase : new String[] {"today", "forenotice", "expired"}) {
                    for (JSONObject task : s.list("tasks")) {
                        if (phase.equals(phase(task, now))) {
                            all.add(task);
                        }
                    }
                }
                int pageIndex = r.integer("pageIndex", 1);
                int pageSize = r.integer("pageSize", 10);
                JSONArray page = ServerState.page(all, pageIndex, pageSize);
                JSONObject result = new JSONObject();
                result.put("todayTaskList", new JSONArray());
                result.put("forenoticeTaskList", new JSONArray());
                result.put("expiredTaskList", new JSONArray());
                for (int i = 0; i < page.length(); i++) {
                    JSONObject task = page.getJSONObject(i);
                    result.getJSONArray(phase(task, now) + "TaskList").put(answer(s, task, uid, null, r.base));
                }
                return Reply.ok(result).with("hasMore", pageSize > 0 && pageIndex * pageSize < all.size());
            }
        });

        // the tasks the user took part in (a line task when any of its steps), newest first
        routes.put("task/query_my_task", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                final int uid = s.userOrFail(r.uid("uid")).getInt("uid");
                final JSONObject states = s.object("taskStates").optJSONObject(String.valueOf(uid));
                List<JSONObject> mine = new ArrayList<JSONObject>();
                if (states != null) {
                    for (JSONObject task : s.list("tasks")) {
                        if (!lastAttend(states, task).isEmpty()) {
                            mine.add(task);
                        }
                    }
                }
                Collections.sort(mine, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return lastAttend(states, b).compareTo(lastAttend(states, a));
                    }
                });
                List<JSONObject> answered = new ArrayList<JSONObject>();
                for (JSONObject task : mine) {
                    answered.add(answer(s, task, uid, null, r.base));
                }
                int pageIndex = r.integer("pageIndex", 1);
                int pageSize = r.integer("pageSize", 10);
                return Reply.ok(ServerState.page(answered, pageIndex, pageSize))
                        .with("hasMore", pageSize > 0 && pageIndex * pageSize < answered.size());
            }
        });

        // one task (or step) with the asking user's state
        routes.put("task/task_detail", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject[] found = findOrFail(s, r.str("taskId"));
                return Reply.ok(answer(s, found[0], r.uid("uid"), found[1], r.base));
            }
        });

        // take part, with the chosen prize; refused while the task is closed, full or done
        routes.put("task/attend_task", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONObject[] found = findOrFail(s, r.str("taskId"));
                JSONObject task = found[0];
                JSONObject line = found[1];
                JSONObject state = state(s, user.getInt("uid"), task.getString("taskId"), false);
                String status = state == null ? "" : state.optString("status");
                if ("attended".equals(status)) {
                    return Reply.ok(true);
                }
                if ("finished".equals(status) || "reviewing".equals(status)) {
                    throw new ApiException(503, "您已参加过该任务");
                }
                String now = ServerState.now("yyyy-MM-dd HH:mm:ss");
                JSONObject timed = line == null ? task : line;
                if ("forenotice".equals(phase(timed, now))) {
                    throw new ApiException(503, "任务尚未开始");
                }
                if ("expired".equals(phase(timed, now))) {
                    throw new ApiException(503, "任务已结束");
                }
                if (line != null && !previousStepFinished(s, user.getInt("uid"), line, task)) {
                    throw new ApiException(503, "请先完成上一步任务");
                }
                boolean firstTime = state == null;
                if (firstTime && task.has("leftAttendUsers") && task.getInt("leftAttendUsers") <= 0) {
                    throw new ApiException(503, "任务名额已满");
                }
                JSONArray prizes = task.optJSONArray("prizeList");
                String prizeId = r.str("prizeId");
                if (prizes != null && prizes.length() > 0) {
                    JSONObject prize = prize(task, prizeId);
                    if (prize == null) {
                        throw new ApiException(503, "请选择任务奖励");
                    }
                    if (prize.has("stock") && prize.getInt("stock") - prize.optInt("usedStock") < 1) {
                        throw new ApiException(503, "奖励没有库存了");
                    }
                }
                state = state(s, user.getInt("uid"), task.getString("taskId"), true);
                state.put("status", "attended");
                state.put("prizeId", prizeId);
                state.put("attendTime", now);
                state.put("deviceId", r.str("deviceId"));
                if (firstTime && task.has("leftAttendUsers")) {
                    task.put("leftAttendUsers", task.getInt("leftAttendUsers") - 1);
                }
                return Reply.ok(true);
            }
        });

        // the trial is done: the task is finished and its prize paid; code 1 when already finished
        routes.put("task/finish_task", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONObject task = findOrFail(s, r.str("taskId"))[0];
                JSONObject state = state(s, user.getInt("uid"), task.getString("taskId"), false);
                String status = state == null ? "" : state.optString("status");
                if ("finished".equals(status)) {
                    throw new ApiException(1, "该任务已完成");
                }
                if (!"attended".equals(status)) {
                    throw new ApiException(503, "您还没有参加该任务");
                }
                state.put("status", "finished");
                state.put("finishTime", ServerState.now("yyyy-MM-dd HH:mm:ss"));
                pay(s, user, task, state.optString("prizeId"));
                return Reply.ok(true);
            }
        });

        // the trial was not played within its time: the user takes part again from the start
        routes.put("task/timeout_task", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONObject task = findOrFail(s, r.str("taskId"))[0];
                JSONObject state = attendedState(s, user, task);
                state.put("status", "timeout");
                return Reply.ok(true);
            }
        });

        // new-task reminders on or off for the user
        routes.put("task/new_task_reminder", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                user.put("newTaskReminder", r.bool("isRemind"));
                return Reply.ok(true);
            }
        });

        // the screenshots of a taken screenshot task: it waits for review (taskStatus -1)
        routes.put("screenshot/upload_screenshot", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("uid"));
                JSONObject task = findOrFail(s, r.str("taskId"))[0];
                JSONObject state = attendedState(s, user, task);
                int files = r.integer("_files", 0);
                if (files < 1) {
                    throw new ApiException(1, "请上传截图");
                }
                state.put("status", "reviewing");
                state.put("screenshots", files);
                state.put("uploadTime", ServerState.now("yyyy-MM-dd HH:mm:ss"));
                return Reply.ok(true);
            }
        });

        // an activity's rules page: {content}
        routes.put("activity_task_detail", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String content = s.object("activityTaskDetails").optString(r.str("aid"), null);
                if (content == null) {
                    throw new ApiException(1, "活动不存在");
                }
                JSONObject result = new JSONObject();
                result.put("content", content);
                return Reply.ok(result);
            }
        });
    }

    /** today (open now), forenotice (not started) or expired, by the task's times. */
    static String phase(JSONObject task, String now) {
        String start = task.optString("startTime");
        String end = task.optString("endTime");
        if (start.length() > 0 && start.compareTo(now) > 0) {
            return "forenotice";
        }
        if (end.length() > 0 && end.compareTo(now) < 0) {
            return "expired";
        }
        return "today";
    }

    /** {task, its line task or null}; the line tasks' steps are searched too. */
    static JSONObject[] findOrFail(ServerState s, String taskId) throws Exception {
        for (JSONObject task : s.list("tasks")) {
            if (taskId.equals(task.optString("taskId"))) {
                return new JSONObject[] {task, null};
            }
            JSONArray steps = task.optJSONArray("subTaskList");
            for (int i = 0; steps != null && i < steps.length(); i++) {
                if (taskId.equals(steps.getJSONObject(i).optString("taskId"))) {
                    return new JSONObject[] {steps.getJSONObject(i), task};
                }
            }
        }
        throw new ApiException(503, "任务不存在");
    }

    /** The user's state of a task; made when create is set, else null when the user never took part. */
    static JSONObject state(ServerState s, int uid, String taskId, boolean create) throws Exception {
        JSONObject all = s.object("taskStates");
        JSONObject mine = all.optJSONObject(String.valueOf(uid));
        if (mine == null) {
            if (!create) {
                return null;
            }
            mine = new JSONObject();
            all.put(String.valueOf(uid), mine);
        }
        JSONObject state = mine.optJSONObject(taskId);
        if (state == null && create) {
            state = new JSONObject();
            mine.put(taskId, state);
        }
        return state;
    }

    /** The user's state of a task that they take part in now; 503 when they don't. */
    private static JSONObject attendedState(ServerState s, JSONObject user, JSONObject task) throws Exception {
        JSONObject state = state(s, user.getInt("uid"), task.getString("taskId"), false);
        if (state == null || !"attended".equals(state.optString("status"))) {
            throw new ApiException(503, "您还没有参加该任务");
        }
        return state;
    }

    static JSONObject prize(JSONObject task, String prizeId) throws Exception {
        JSONArray prizes = task.optJSONArray("prizeList");
        for (int i = 0; prizes != null && i < prizes.length(); i++) {
            if (prizes.getJSONObject(i).optString("prizeId").equals(prizeId)) {
                return prizes.getJSONObject(i);
            }
        }
        return null;
    }

    /** The latest attendTime of the task or of any of its steps, "" when the user never took part. */
    static String lastAttend(JSONObject states, JSONObject task) {
        String last = "";
        JSONObject own = states.optJSONObject(task.optString("taskId"));
        if (own != null) {
            last = own.optString("attendTime");
        }
        JSONArray steps = task.optJSONArray("subTaskList");
        for (int i = 0; steps != null && i < steps.length(); i++) {
            JSONObject step = states.optJSONObject(steps.optJSONObject(i).optString("taskId"));
            if (step != null && step.optString("attendTime").compareTo(last) > 0) {
                last = step.optString("attendTime");
            }
        }
        return last;
    }

    static boolean previousStepFinished(ServerState s, int uid, JSONObject line, JSONObject step) throws Exception {
        JSONArray steps = line.getJSONArray("subTaskList");
        for (int i = 1; i < steps.length(); i++) {
            if (steps.getJSONObject(i) == step) {
                JSONObject before = state(s, uid, steps.getJSONObject(i - 1).getString("taskId"), false);
                return before != null && "finished".equals(before.optString("status"));
            }
        }
        return true;
    }

    /** Pays the chosen prize (or the only one) of a finished task to the user. */
    static void pay(ServerState s, JSONObject user, JSONObject task, String prizeId) throws Exception {
        JSONObject prize = prize(task, prizeId);
        JSONArray prizes = task.optJSONArray("prizeList");
        if (prize == null && prizes != null && prizes.length() == 1) {
            prize = prizes.getJSONObject(0);
        }
        if (prize == null) {
            return;
        }
        switch (prize.optInt("prizeType")) {
            case 0:
                MallRoutes.changeBalance(s, user, (int) Float.parseFloat(prize.getString("prizeKey")),
                        "task_reward", "完成任务：" + task.optString("taskName"));
                break;
            case 4:
                JSONObject wallet = null;
                for (JSONObject w : s.list("rmbAccounts")) {
                    if (w.getInt("accountId") == user.getInt("uid")) {
                        wallet = w;
                    }
                }
                if (wallet == null) {
                    wallet = new JSONObject().put("accountId", user.getInt("uid")).put("balance", 0).put("cashTotal", 0);
                    s.array("rmbAccounts").put(wallet);
                }
                int fen = Math.round(Float.parseFloat(prize.getString("prizeKey")) * 100);
                wallet.put("balance", wallet.optInt("balance") + fen);
                break;
            default:
                if (prize.has("stock")) {
                    prize.put("usedStock", prize.optInt("usedStock") + 1);
                }
                break;
        }
    }

    /**
     * A task as the parser reads it for the user: typeCondition as a JSON string (its paths made
     * absolute URLs), the user's
     * taskStatus and prizeId, and attendStatus from the task's times, places and steps.
     */
    static JSONObject answer(ServerState s, JSONObject task, int uid, JSONObject line, String base) throws Exception {
        JSONObject item = ServerState.copy(task);
        if (task.opt("typeCondition") instanceof JSONObject) {
            item.put("typeCondition", PrivaraServer.resolve(task.getJSONObject("typeCondition"), base).toString());
        }
        String now = ServerState.now("yyyy-MM-dd HH:mm:ss");
        JSONObject state = uid > 0 ? state(s, uid, task.optString("taskId"), false) : null;
        String status = state == null ? "" : state.optString("status");
        if ("attended".equals(status)) {
            item.put("taskStatus", 0);
        } else if ("reviewing".equals(status)) {
            item.put("taskStatus", -1);
        } else if ("timeout".equals(status)) {
            item.put("taskStatus", -3);
        } else if ("finished".equals(status)) {
            item.put("taskStatus", 1);
        } else if ("failed".equals(status)) {
            item.put("taskStatus", 2);
        }
        if (state != null && state.optString("prizeId").length() > 0) {
            item.put("prizeId", state.getString("prizeId"));
        }
        if (state != null && state.has("finishTime")) {
            item.put("finishTime", state.getString("finishTime"));
        }
        String phase = phase(line == null ? task : line, now);
        int attendStatus = 0;
        if ("finished".equals(status)) {
            attendStatus = 5;
        } else if ("forenotice".equals(phase)) {
            attendStatus = 3;
        } else if ("expired".equals(phase)) {
            attendStatus = 4;
        } else if (state == null && task.has("leftAttendUsers") && task.getInt("leftAttendUsers") <= 0) {
            attendStatus = 10;
        } else if (line != null && !previousStepFinished(s, uid, line, task)) {
            attendStatus = 6;
        }
        item.put("attendStatus", attendStatus);
        JSONArray steps = task.optJSONArray("subTaskList");
        if (steps != null) {
            JSONArray answered = new JSONArray();
            for (int i = 0; i < steps.length(); i++) {
                answered.put(answer(s, steps.getJSONObject(i), uid, task, base));
            }
            item.put("subTaskList", answered);
        }
        return item;
    }
}
