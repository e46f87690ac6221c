package cn.com.torlario.yuoa.todo;

import java.util.List;

public class ToDoBean {
    String menuNum;
     String menuName;
     String todoNum;
     int menuType;
     String parentName;
    List<ToDoBean> children;

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getTodoNum() {
        return todoNum;
    }

    public void setTodoNum(String todoNum) {
        this.todoNum = todoNum;
    }

    public List<ToDoBean> getChildren() {
        return children;
    }

    public void setChildren(List<ToDoBean> children) {
        this.children = children;
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getMenuNum() {
        return menuNum;
    }

    public void setMenuNum(String menuNum) {
        this.menuNum = menuNum;
    }
}
